/*
 * Orders save records ascending by their leading dossier id byte. Each compare decodes both
 * records through DossierRms, overwriting its static fields. If decoding fails, any id not yet
 * read counts as 0.
 */
package cn.zenravo.itvgame.plumber.down;

import javax.microedition.rms.RecordComparator;

class DossierComparator implements RecordComparator {
  public int compare(byte[] rec1, byte[] rec2) {
	  byte p1 = 0, p2 = 0;
	  try {
		  DossierRms.deserialize(rec1);
		  p1 = DossierRms.dossierId;
		  DossierRms.deserialize(rec2);
		  p2 = DossierRms.dossierId;
	  } catch (Exception e) {
		  
	  }
	  if (p1 == p2) {
		  return RecordComparator.EQUIVALENT;
	  }else if (p1 < p2) {
		  return RecordComparator.PRECEDES;
	  }else{
		  return RecordComparator.FOLLOWS;
	  }
  }
}
