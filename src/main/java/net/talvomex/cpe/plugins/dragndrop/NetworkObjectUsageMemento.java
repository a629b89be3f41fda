/*
 * Carries one report row for NetworkObjectUsageDialog: the rule's id and comment, plus four flags
 * marking where the object occurs, which the dialog joins into its Usage column text.
 */
package net.talvomex.cpe.plugins.dragndrop;

public class NetworkObjectUsageMemento {
	private String id;
	private String comment;
	private boolean srcAddr;
	private boolean destAddr;
	private boolean destPort;
	//Required for the content filter rule
	private boolean filterCategory;

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public boolean isDestAddr() {
		return destAddr;
	}
	/**
	 * Flag setters take no argument and only set true, so each flag starts false and, once set,
	 * stays set.
	 */
	public void setDestAddr() {
		this.destAddr = true;
	}
	public boolean isDestPort() {
		return destPort;
	}
	public void setDestPort() {
		this.destPort = true;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isSrcAddr() {
		return srcAddr;
	}
	public void setSrcAddr() {
		this.srcAddr = true;
	}
	public boolean isFilterCategory() {
		return filterCategory;
	}
	public void setFilterCategory() {
		this.filterCategory = true;
	}

}
