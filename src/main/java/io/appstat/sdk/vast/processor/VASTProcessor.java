/*
 * Parses a VAST XML string into a DOM document and wraps it in one VASTModel. process returns 0 on
 * success, or 3 when XmlTools yields no document, in which case the earlier list is kept.
 */
package io.appstat.sdk.vast.processor;

import io.appstat.sdk.vast.model.VASTModel;
import io.appstat.sdk.vast.util.XmlTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public final class VASTProcessor {

    private List<VASTModel> vastModels;

    /**
     * Before any successful process call this returns an empty list, never null.
     */
    public List<VASTModel> getVastModels() {
        if(vastModels == null) {
            vastModels = new ArrayList<>(0);
        }
        return vastModels;
    }

    public int process(String xmlString) {
        int error = 0;

        Document doc = XmlTools.stringToDocument(xmlString);

        if(doc == null) {
            error = 3;
            return  error;
        }
        VASTModel vastModel = new VASTModel(doc);

        vastModels = new ArrayList<>();
        vastModels.add(vastModel);

        if (vastModels == null) {
            error = 3;
        }

        return error;
    }
}
