/*
 * Turns the raw feature JSON list into typed Feature objects keyed by type, and groups the enabled
 * ones into labeled sections. getFeatures parses once and caches the map in a transient field,
 * which getFeatureSections then reuses. Resource names map to URI strings that are parsed on
 * request.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GatheringConfiguration {
    List<JsonObject> features;
    Map<String, String> resources;
    List<FeatureSection> feature_sections;
    transient Features featureMap;

    /**
     * Ordered map from feature type to feature. getEnabled builds a new map holding only the
     * features whose enabled flag is set, in the same order.
     */
    public static class Features extends LinkedHashMap<String, Feature> {
        public Features getEnabled() {
            Features enabled = new Features();
            for (Feature feature : values()) {
                if (feature.enabled) enabled.put(feature.type, feature);
            }
            return enabled;
        }
    }

    public Features getFeatures() {
        // Parsing happens on the first call only, so later changes to the features list are not
        // reflected.
        if (featureMap == null) {
            Gson gson = new Gson();
            featureMap = new Features();
            for (JsonObject json : features) {
                // The JSON's type string selects the concrete Feature subclass, so each entry
                // keeps its own fields. A later entry with the same type replaces the earlier one.
                Feature feature = gson.fromJson(json, Feature.getFeatureClass(json.get("type").getAsString()));
                featureMap.put(feature.type, feature);
            }
        }
        return featureMap;
    }

    public URI getResourceUri(String name) {
        // An unknown name gives a null string, which URI.create rejects with an exception.
        return URI.create(resources.get(name));
    }

    public Map<String, List<Feature>> getFeatureSections() {
        Map<String, List<Feature>> sections = new LinkedHashMap<>();
        Features enabled = getFeatures().getEnabled();
        for (FeatureSection section : feature_sections) {
            List<Feature> sectionFeatures = new ArrayList<>();
            for (Feature feature : section.features) {
                // Section entries are looked up by type in the enabled map. Disabled or unknown
                // types are dropped and the fully parsed instance is used. A section left empty is
                // still included under its label.
                if (enabled.containsKey(feature.type)) sectionFeatures.add(enabled.get(feature.type));
            }
            sections.put(section.label, sectionFeatures);
        }
        return sections;
    }
}
