/*
 * Holds one search condition as a mutable builder. Each setter stores its value and returns this
 * so calls chain, and the getters read the values back. Until they are set, the ints stay 0 and
 * resourceValue stays null.
 */
package jp.obtarel.sakasho.api;

/**
 * Search conditions for SakashoSharedResource.searchResources: the resource type, the value to
 * compare and how (a SakashoSharedResource.SearchOp constant).
 */
public class SakashoSharedResourceSearchCriteria {

	public int type;
	public String resourceValue;
	public int searchOp;

	public SakashoSharedResourceSearchCriteria setType(int type) {
		this.type = type;
		return this;
	}

	public SakashoSharedResourceSearchCriteria setResourceValue(String resourceValue) {
		this.resourceValue = resourceValue;
		return this;
	}

	public SakashoSharedResourceSearchCriteria setSearchOp(int searchOp) {
		this.searchOp = searchOp;
		return this;
	}

	public int getType() {
		return type;
	}

	public String getResourceValue() {
		return resourceValue;
	}

	public int getSearchOp() {
		return searchOp;
	}
}
