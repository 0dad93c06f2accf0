package com.normezo.sdk;

/**
 * Interface to listen to event results (mapped to {@link com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult} enum)
 * and to optionally override the action taken for a result.
 */
public interface NormeZoOnEventResultListener {
    /**
     * Potential override the internal logic
     *
     * @param type   {@link com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes} The type of event with the result
     * @param result {@link com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult} The event result.
     * @return True if override, false if let the logic continue to the next step.
     */
    boolean shouldOverrideEventResultAction(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result);

    /**
     * @param type   {@link com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes} The type of event with the result
     * @param result {@link com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult} The event result.
     */
    void onNormeZoEventResult(NormeZoAdvancedListener.NormeZoEventTypes type, NormeZoAdvancedListener.NormeZoEventResult result);
}
