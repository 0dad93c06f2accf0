package com.normezo.sdk;

/**
 * The custom events an app reports with NormeZo.reportCustomEvent.
 */
public final class NormeZoCustomEvent {

	/**
	 * Events an app reports by type; the constant's name is the recorded label.
	 */
	public enum NormeZoCustomEventType {
		SIGN_UP,
		LEVEL_COMPLETED,
		ITEM_PURCHASED,
		CONTENT_SHARED
	}

	/**
	 * The outcome stored with a custom event; the id is what the database and the rules hold.
	 */
	public enum NormeZoCustomEventResult {
		NEUTRAL(0),
		POSITIVE(1),
		NEGATIVE(2);

		private final int id;

		NormeZoCustomEventResult(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * An unknown id gives the default result.
		 */
		public static NormeZoCustomEventResult getById(int id) {
			for (NormeZoCustomEventResult result : values()) {
				if (result.id == id) {
					return result;
				}
			}
			return defaultCustomEventResult();
		}

		public static NormeZoCustomEventResult defaultCustomEventResult() {
			return NEUTRAL;
		}
	}
}
