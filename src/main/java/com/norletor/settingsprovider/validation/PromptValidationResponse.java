/*
 * Builds a validation response of type PromptForConfirmation that carries four prompt texts:
 * title, message, OK button and cancel button. The constructors chain from Context to Resources to
 * plain strings, turning resource ids into text on the way. The string constructor then stores
 * each text as a named entry in the inherited field map through the setters.
 */
package com.norletor.settingsprovider.validation;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.contracts.ValidationContract;

public class PromptValidationResponse extends ValidationResponse {
    public PromptValidationResponse(
        Context context,
        int promptTitle, 
        int promptMessage, 
        int promptOKButtonText,
        int promptCancelButtonText
            ) {
        // Hands off to the Resources constructor, so resource lookup happens in one place.
        this(
            context.getResources(),
            promptTitle,
            promptMessage,
            promptOKButtonText,
            promptCancelButtonText
        );
    }

    // A resource id of 0 means "no text".
    private static String getString(Resources r, int id) {
        if(id == 0) {
            return null;
        }

        return r.getString(id);
    }

    public PromptValidationResponse(
        Resources res,
        int promptTitle, 
        int promptMessage, 
        int promptOKButtonText,
        int promptCancelButtonText
            ) {
        // Each id is resolved on its own, so a title id of 0 gives a null title while the other
        // three texts still load.
        this(
            getString(res, promptTitle),
            getString(res, promptMessage),
            getString(res, promptOKButtonText),
            getString(res, promptCancelButtonText)
        );
    }

    public PromptValidationResponse(
        String promptTitle, 
        String promptMessage, 
        String promptOKButtonText, 
        String promptCancelButtonText) {
            // The setters write the keys promptTitle, promptMessage, promptOK and promptCancel,
            // and a null text is stored as a null value.
            super(ValidationContract.ResponseType.PromptForConfirmation);
            this.setPromptTitle(promptTitle);
            this.setPromptMessage(promptMessage);
            this.setOKButtonText(promptOKButtonText);
            this.setCancelButtonText(promptCancelButtonText);
    }

    /**
     * Calling a setter after construction replaces that entry in the map that encode returns.
     */
    public void setCancelButtonText(String promptCancelButtonText) {
        this.setField("promptCancel", promptCancelButtonText);
    }

    public void setOKButtonText(String promptOKButtonText) {
        this.setField("promptOK", promptOKButtonText);
    }

    public void setPromptMessage(String promptMessage) {
        this.setField("promptMessage", promptMessage);
    }

    public void setPromptTitle(String promptTitle) {
        this.setField("promptTitle", promptTitle);
    }
}
