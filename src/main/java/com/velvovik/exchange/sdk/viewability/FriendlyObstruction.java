package com.velvovik.exchange.sdk.viewability;

import android.view.View;

import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;

/**
 * Class encapsulating a friendly obstruction.
 */
public class FriendlyObstruction {
    /**
     * All three fields are final and set only in the constructor; null values are stored as given.
     */
    private final View view;
    private final ObstructionReason purpose;
    /**
     * Passed unchanged to the measurement session when the obstruction is registered.
     */
    private final String description;

    /**
     * Constructor for creation of objects.
     * @param view link to the friendly obstruction's view.
     * @param purpose obstruction reason or category.
     * @param description obstruction friendly description
     */
    public FriendlyObstruction(View view, ObstructionReason purpose, String description) {
        this.view = view;
        this.purpose = purpose;
        this.description = description;
    }

    /**
     * Gets the description of the friendly obstruction.
     * @return description of the obstruction.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the view associated with the friendly obstruction.
     * @return obstruction view.
     */
    public View getView() {
        return view;
    }

    /**
     * Gets the purpose of the friendly obstruction.
     * @return obstruction purpose.
     */
    public ObstructionReason getPurpose() {
        return purpose;
    }
}
