package com.belbevo.plicker.domains;

import java.util.List;

/**
 * The template fee response (Gson). Each template's fee data sits beside the list under
 * "template_fee_json_" + id, read with org.json.
 */
public class TemplateFeeModel {

    private List<TemplateFeeData> templates;

    public List<TemplateFeeData> getTemplates() {
        return templates;
    }

    public static class TemplateFeeData {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
