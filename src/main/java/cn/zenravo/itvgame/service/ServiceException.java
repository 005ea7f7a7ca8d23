/*
 * Checked error that RecordService raises for HTTP, header or IO failures.
 */
package cn.zenravo.itvgame.service;

public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

	public ServiceException(String msg) {
		super(msg);
	}
}
