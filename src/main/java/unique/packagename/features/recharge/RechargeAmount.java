package unique.packagename.features.recharge;

import unique.packagename.VippieApplication;

/**
 * The recharge amount structure model class.
 *
 */
public final class RechargeAmount {
	/**
	 * The recharge key of this amount.
	 */
	private String key;

	/**
	 * The amount associated with this recharge entry.
	 */
	Double amount;
	
	/**
	 * The amount description.
	 */
	String description;

	/**
	 * Default constructor for the recharge amount model.
	 * 
	 * @param amount			the amount value.
	 * @param description			the amount description.
	 */
	public RechargeAmount(final Double amount, final String description) {
		// Without an amount the description also becomes the key; with an amount the key stays
		// null until buildKey runs.
		if (amount != null) {
			this.amount = amount;
			this.description = description;
		} else {
			this.description = description;
			this.key = description;
        }
	}

	/**
	 * Builds the recharge key.
	 * 
	 * @param provider	the recharge provider.
	 * 
	 * @return the key.
	 */
	public final String buildKey(final String provider) {
		// An amount of 10.0 gives a key ending ".recharge.<provider>.10.00", using the default
		// locale's decimal mark; a null amount throws.
		this.key = String.format("%s.recharge.%s.%.2f", VippieApplication.fetchPackageName(),
				provider.toLowerCase(), this.amount);

		return this.key;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String toString() {
		return String.format("Amounts: %f|Description: %s", this.amount, this.description);
	}
}
