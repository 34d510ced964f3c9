/*
 * The fluent setters return this, so conditions can be chained. types has no setter and is set
 * through its public field.
 */
package jp.obtarel.sakasho.api;

/**
 * Search conditions for SakashoInventory.getInventories. By default only unreceived items of
 * every type (-1) are fetched; a non-empty types array takes precedence over type.
 */
public class SakashoInventoryCriteria {

	public boolean onlyUnreceived = true;
	public int type = -1;
	/**
	 * Null by default, so type applies unless types is filled.
	 */
	public int[] types;

	public SakashoInventoryCriteria setOnlyUnreceived(boolean onlyUnreceived) {
		this.onlyUnreceived = onlyUnreceived;
		return this;
	}

	public SakashoInventoryCriteria setType(int type) {
		this.type = type;
		return this;
	}

	public boolean getOnlyUnreceived() {
		return onlyUnreceived;
	}

	public int getType() {
		return type;
	}

	public int[] getTypes() {
		return types;
	}
}
