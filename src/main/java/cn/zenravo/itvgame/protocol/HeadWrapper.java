/*
 * Packs a protocol version, tag and command into one int and unpacks them with shifts and masks;
 * the Builder masks each part so no part spills into its neighbour.
 */
package cn.zenravo.itvgame.protocol;

/**
 * 协议标头：一个int中，24-31位为版本，16-23位为标识，0-15位为命令
 */
public class HeadWrapper {
	private int head;
	
	public HeadWrapper() {
	}
	
	public int getHead() {
		return head;
	}
	
	public void setHead(int head) {
		this.head = head;
	}
	
	public int getVersion() {
		return (head >> 24) & 0xFF;
	}
	
	public int getTag() {
		return (head >> 16) & 0xFF;
	}
	
	public int getCommand() {
		return head & 0xFFFF;
	}
	
	public static class Builder {
		private int version;
		private int tag;
		private int command;
		
		public Builder version(int version) {
			this.version = version;
			return this;
		}
		
		public Builder tag(int tag) {
			this.tag = tag;
			return this;
		}
		
		public Builder command(int command) {
			this.command = command;
			return this;
		}
		
		public HeadWrapper build() {
			HeadWrapper headWrapper = new HeadWrapper();
			// Example: version 1, tag 2, command 0x0102 give head 0x01020102, and getCommand masks
			// back 0x0102.
			headWrapper.setHead(((version & 0xFF) << 24) | ((tag & 0xFF) << 16) | (command & 0xFFFF));
			return headWrapper;
		}
	}
}
