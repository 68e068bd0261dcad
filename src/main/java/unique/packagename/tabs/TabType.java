/*
 * Lists the three tab kinds, each carrying a fixed int from 0 to 2.
 */
package unique.packagename.tabs;

public enum TabType {
	TAB_CONTACTS(0),
	TAB_MESSAGES(1),
	TAB_CALLSLOG(2);
	
	private int value;
	private TabType(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
}
