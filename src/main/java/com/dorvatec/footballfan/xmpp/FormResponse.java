package com.dorvatec.footballfan.xmpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/**
 * The result form of the ffapi component, read item by item.
 */
public class FormResponse {

    private List<FormItem> items;

    public FormResponse(DataForm form) {
        if (form != null) {
            items = new ArrayList<>();
            for (DataForm.Item item : form.getItems()) {
                items.add(new FormItem(item));
            }
        }
    }

    /**
     * Null when the reply carried no form.
     */
    public Collection<FormItem> getItems() {
        return items;
    }

    /**
     * One &lt;item&gt; of the result form.
     */
    public static class FormItem {

        private DataForm.Item item;

        FormItem(DataForm.Item item) {
            this.item = item;
        }

        /**
         * The values of the field named variable, empty when the item has no such field.
         */
        public List<String> getValues(String variable) {
            for (FormField field : item.getFields()) {
                if (variable.equals(field.getVariable())) {
                    return field.getValues();
                }
            }
            return Collections.emptyList();
        }
    }
}
