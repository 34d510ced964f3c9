package jp.obtarel.sakasho.api;

/**
 * Search conditions for SakashoGuild.searchGuilds. Every field is a boxed type, so it can stay
 * null, and null values are forwarded unchanged.
 */
public class SakashoGuildCriteria {

	/**
	 * The fields are public, so assigning them directly has the same effect as calling the
	 * setters.
	 */
	public Integer sortOrder;
	public Integer guildPolicyId;
	public Integer masterPlayerId;
	public String name;
	public Integer pointFrom;
	public Integer pointTo;
	public Integer sortKey;

	/**
	 * @return the sortOrder
	 */
	public Integer getSortOrder() {
		return sortOrder;
	}

	/**
	 * @param sortOrder the sortOrder to set
	 */
	public SakashoGuildCriteria setSortOrder(Integer sortOrder) {
		// Each setter returns this so conditions can be chained, for example new
		// SakashoGuildCriteria().setName(n).setSortKey(k).
		this.sortOrder = sortOrder;
		return this;
	}

	/**
	 * @return the guildPolicyId
	 */
	public Integer getGuildPolicyId() {
		return guildPolicyId;
	}

	/**
	 * @param guildPolicyId the guildPolicyId to set
	 */
	public SakashoGuildCriteria setGuildPolicyId(Integer guildPolicyId) {
		this.guildPolicyId = guildPolicyId;
		return this;
	}

	/**
	 * @return the masterPlayerId
	 */
	public Integer getMasterPlayerId() {
		return masterPlayerId;
	}

	/**
	 * @param masterPlayerId the masterPlayerId to set
	 */
	public SakashoGuildCriteria setMasterPlayerId(Integer masterPlayerId) {
		this.masterPlayerId = masterPlayerId;
		return this;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public SakashoGuildCriteria setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * @return the pointFrom
	 */
	public Integer getPointFrom() {
		return pointFrom;
	}

	/**
	 * @param pointFrom the pointFrom to set
	 */
	public SakashoGuildCriteria setPointFrom(Integer pointFrom) {
		this.pointFrom = pointFrom;
		return this;
	}

	/**
	 * @return the pointTo
	 */
	public Integer getPointTo() {
		return pointTo;
	}

	/**
	 * @param pointTo the pointTo to set
	 */
	public SakashoGuildCriteria setPointTo(Integer pointTo) {
		this.pointTo = pointTo;
		return this;
	}

	/**
	 * @return the sortKey
	 */
	public Integer getSortKey() {
		return sortKey;
	}

	/**
	 * @param sortKey the sortKey to set
	 */
	public SakashoGuildCriteria setSortKey(Integer sortKey) {
		this.sortKey = sortKey;
		return this;
	}
}
