/*
 * Edge cases of autopilot targeting: a variation scan that must skip malformed struct variations,
 * and case selection when a case id has no answer.
 */
package app.autopilot.targeting;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceSelectorTest {

    @Test
    public void aStructVariationWithoutMemberTypesOrAValueDoesNotEndTheScan() {
        List<String> urls = new ArrayList<>();
        // Two struct variations come before the url variation: one has a value but no member
        // types, the other has member types but no value. Only the url variation must be reported,
        // which shows that neither malformed one ends the scan.
        ResourceSelector.scanVariations(JsonParser.parseString("{\"topic_id\":\"t\",\"topic_type\":\"life_time\",\"variations\":{"
                + "\"card\":{\"type\":\"struct\",\"value\":\"{}\"},"
                + "\"tile\":{\"type\":\"struct\",\"members_type\":{\"img\":\"url\"}},"
                + "\"banner\":{\"type\":\"url\",\"value\":\"http://127.0.0.1/banner.png\"}}}").getAsJsonObject(), resource -> {
                    // Collects each reported resource URL and returns false for every one.
                    urls.add(resource.getUrl());
                    return false;
                });
        assertEquals(Collections.singletonList("http://127.0.0.1/banner.png"), urls);
    }

    @Test
    public void aCaseIdMissingFromTheAnswersGivesNoCase() {
        // An empty answers object with a case list of ["c"] must give an empty selection.
        assertEquals(0, AudienceMatcher.selectCase(RuntimeEnvironment.getApplication(), JsonParser.parseString("{}").getAsJsonObject(),
                JsonParser.parseString("[\"c\"]").getAsJsonArray(), 0).size());
    }
}
