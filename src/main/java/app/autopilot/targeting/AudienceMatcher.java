/*
 * Picks which experiment case a device receives from JSON configuration. selectByAudience keeps
 * each sku whose max_test_user_ratio exceeds the audience's ap_segment and whose audience rules
 * pass for every criterion in evaluators, pools the cases of those skus and lets pickRandomCase
 * choose one. selectCase instead pools cases by listed ids and chooses by a modulo, so the same
 * input gives the same case. matchesAudience applies one criterion's rule list through a
 * ConditionEvaluator, which reads the audience value and compares it as an integer, as
 * case-insensitive text or as a dotted version. Malformed configuration raises exceptions that
 * both selectors catch, log and turn into an empty JsonObject.
 */
package app.autopilot.targeting;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AudienceMatcher {

    /**
     * Criteria compared as integers through compareIntegers.
     */
    public static final List<String> timeZoneKeys = Collections.singletonList("time_zone");
    /**
     * Criteria compared as case-insensitive text, supporting the ops eq, ne, in and ni.
     */
    public static final List<String> deviceKeys = Arrays.asList(
            "bundle_id",
            "region",
            "platform",
            "device_type",
            "device_brand",
            "device_model"
    );

    /**
     * Criteria compared as dotted numeric versions through compareVersions.
     */
    public static final List<String> versionKeys = Arrays.asList(
            "app_version",
            "os_version"
    );

    /**
     * Shared map from criterion key to its evaluator, filled once in the static block below; a
     * criterion missing from this map is never checked by selectByAudience.
     */
    public static final Map<String, ConditionEvaluator> evaluators = new LinkedHashMap<>();

    static {
        ConditionEvaluator<Integer> integerConditionEvaluator = new ConditionEvaluator<Integer>() {
            @Override
            public Integer extractValue(JsonElement value) {
                // audience.get returns null when the audience lacks this key, so this call then
                // throws NullPointerException, which selectByAudience catches.
                return value.getAsInt();
            }

            @Override
            public boolean matches(Integer value, JsonObject testRule) {
                return matchesIntegerRule(value, testRule);
            }
        };

        ConditionEvaluator<String> textConditionEvaluator = new ConditionEvaluator<String>() {
            @Override
            public String extractValue(JsonElement value) {
                return value.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject testRule) {
                return matchesTextRule(value, testRule);
            }
        };

        ConditionEvaluator<String> compareStrConditionEvaluator = new ConditionEvaluator<String>() {
            @Override
            public String extractValue(JsonElement value) {
                return value.getAsString();
            }

            @Override
            public boolean matches(String value, JsonObject testRule) {
                return matchesVersionRule(value, testRule);
            }
        };

        // LinkedHashMap keeps insertion order, so criteria are evaluated time_zone first, then the
        // device keys, then the version keys.
        for (String timeZoneKey : timeZoneKeys) {
            evaluators.put(timeZoneKey, integerConditionEvaluator);
        }

        for (String deviceKey : deviceKeys) {
            evaluators.put(deviceKey, textConditionEvaluator);
        }

        for (String versionKey : versionKeys) {
            evaluators.put(versionKey, compareStrConditionEvaluator);
        }
    }

    /**
     * Pools the "cases" of every listed id in order and picks one by testModulo, so the same
     * modulo gives the same case for the same input. Null ids, no cases, or a caught exception
     * give a new empty JsonObject.
     */
    public static JsonObject selectCase(Context context, JsonObject answerMapObject, JsonArray caseIds, int testModulo) {
        if (caseIds == null) {
            return new JsonObject();
        }
        try {
            JsonArray unselectedCaseList = new JsonArray();
            for (JsonElement caseId : caseIds) {
                unselectedCaseList.addAll(answerMapObject.getAsJsonObject(caseId.getAsString()).getAsJsonArray("cases"));
            }
            if (unselectedCaseList.size() == 0) {
                return new JsonObject();
            } else {
                // Example: 3 pooled cases and testModulo 7 give index 7 % 3 = 1, the second case;
                // cases from earlier ids come first, so reordering caseIds changes which case a
                // modulo selects.
                return unselectedCaseList.get(testModulo % unselectedCaseList.size()).getAsJsonObject();
            }
        } catch (IllegalStateException | ClassCastException | NullPointerException ex) {
            if (AutoPilotLogger.isEnabled()) {
                ex.printStackTrace();
            }
            DebugLog.log(context, ex.toString());
            return new JsonObject();
        }
    }

    public static JsonObject selectByAudience(Context context, JsonObject audienceParams, JsonObject skuMap) {
        try {
            JsonArray unselectedCaseList = new JsonArray();
            // Every qualifying sku contributes all its cases to one pool, so a sku with more cases
            // gets proportionally more weight in the random pick.
            for (Map.Entry<String, JsonElement> entry : skuMap.entrySet()) {
                JsonObject sku = entry.getValue().getAsJsonObject();
                int testUserRatio = sku.get("max_test_user_ratio").getAsInt();
                // A sku applies only when ap_segment is strictly below its ratio: segment 30 with
                // ratio 30 is excluded, segment 29 is included. A missing ap_segment or
                // max_test_user_ratio throws NullPointerException, caught below, which empties the
                // whole result rather than skipping this sku.
                if (audienceParams.get("ap_segment").getAsInt() < testUserRatio) {
                    JsonObject audience = sku.getAsJsonObject("audience");
                    boolean valid = true;
                    for (Map.Entry<String, ConditionEvaluator> criteriaEntry : evaluators.entrySet()) {
                        // The && short-circuits, so once a criterion fails the rest are not
                        // evaluated and cannot throw. audienceParams supplies the device's values
                        // and the sku's "audience" object supplies the rules.
                        valid = valid && matchesAudience(criteriaEntry.getKey(), audienceParams, audience, criteriaEntry.getValue());
                    }
                    if (valid) {
                        // A qualifying sku without "cases" adds nothing instead of failing.
                        JsonArray validCases = sku.getAsJsonArray("cases");
                        if (null != validCases) {
                            unselectedCaseList.addAll(validCases);
                        }
                    }
                }
            }
            return pickRandomCase(unselectedCaseList);
        } catch (NullPointerException | IllegalStateException | ClassCastException | AssertionError | NumberFormatException ex) {
            if (AutoPilotLogger.isEnabled()) {
                ex.printStackTrace();
            }
            DebugLog.log(context, ex.toString());
            return new JsonObject();
        }
    }

    public static JsonObject pickRandomCase(JsonArray unselectedCaseList) {
        if (null == unselectedCaseList || unselectedCaseList.size() == 0) {
            return new JsonObject();
        }

        // Math.random lies in [0, 1), so the index stays within 0..size-1; size 4 and 0.8 give
        // index 3.
        int randomIndex = (int) (Math.random() * unselectedCaseList.size());
        return unselectedCaseList.get(randomIndex).getAsJsonObject();
    }

    public static boolean matchesIntegerRule(Integer audienceValue, JsonObject testRule) {
        return compareIntegers(audienceValue, testRule);
    }

    public static boolean matchesTextRule(String audienceValue, JsonObject testRule) {
        return matchesTextIgnoreCase(audienceValue, testRule);
    }

    /**
     * A null or JSON-null category, or one with no rule for this criterion, places no
     * restriction, so the criterion passes.
     */
    public static <T> boolean matchesAudience(String criterion, JsonObject audience, JsonObject category,
                                              ConditionEvaluator<T> evaluator) {

        if (category == null || category.isJsonNull()) {
            return true;
        }

        JsonObject testRule = category.getAsJsonObject(criterion);
        if (testRule == null) {
            return true;
        }

        // The value is read before any rule is examined, so a missing audience key throws even
        // when the rule list is empty.
        T audienceValue = evaluator.extractValue(audience.get(criterion));
        // A rule object without "values" leaves testRules null, and the loop then throws
        // NullPointerException.
        JsonArray testRules = testRule.getAsJsonArray("values");
        JsonElement operation = testRule.get("operation");
        // Any operation other than "and" is handled as "or".
        String operator = operation == null ? "and" : operation.getAsString();

        for (int i = 0; i < testRules.size(); i++) {
            boolean matches = evaluator.matches(audienceValue, testRules.get(i).getAsJsonObject());
            if (TextUtils.equals(operator, "and")) {
                if (!matches) {
                    return false;
                }
            } else { // or
                if (matches) {
                    return true;
                }
            }
        }
        // Reached only when no rule decided early: for "and" every rule matched, or there were
        // none, giving true; for "or" none matched, giving false, so an empty "or" list rejects.
        return TextUtils.equals(operator, "and");
    }

    public static boolean compareIntegers(Integer audienceValue, JsonObject testRule) {
        // Each rule is an object like {"op": "ge", "value": 3}; an audience value of 5 matches it
        // because 5 compared to 3 is positive.
        String op = testRule.get("op").getAsString();
        Integer testValue = testRule.get("value").getAsInt();

        switch (op) {

            case "eq":
                return 0 == audienceValue.compareTo(testValue);
            case "ne":
                return 0 != audienceValue.compareTo(testValue);
            case "gt":
                return 0 < audienceValue.compareTo(testValue);
            case "ge":
                return 0 <= audienceValue.compareTo(testValue);
            case "lt":
                return 0 > audienceValue.compareTo(testValue);
            case "le":
                return 0 >= audienceValue.compareTo(testValue);
            default:
                // selectByAudience catches this AssertionError along with the parse exceptions.
                throw new AssertionError("Invalid op : " + op);
        }
    }

    public static boolean matchesVersionRule(String rulesValue, JsonObject testRule) {
        return matchesVersion(rulesValue, testRule);
    }

    public static boolean matchesTextIgnoreCase(String rulesValue, JsonObject testRule) {
        // Both the audience value and every test value are lowercased, so "Samsung" matches a rule
        // value "samsung".
        String lowerRulesValue = rulesValue.toLowerCase();

        String op = testRule.get("op").getAsString();
        JsonElement testValue = testRule.get("value");
        switch (op) {

            // eq and ne expect "value" to be a single string; in and ni expect an array of
            // strings.
            case "eq":
                return TextUtils.equals(testValue.getAsString().toLowerCase(), lowerRulesValue);

            case "ne":
                return !TextUtils.equals(testValue.getAsString().toLowerCase(), lowerRulesValue);

            // in matches when any array entry equals the value and ni is its negation, so an empty
            // array makes in false and ni true.
            case "in": {
                JsonArray valueArray = testValue.getAsJsonArray();
                for (int i = 0; i < valueArray.size(); i++) {
                    if (TextUtils.equals(lowerRulesValue, valueArray.get(i).getAsString().toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }

            case "ni": {
                JsonArray valueArray = testValue.getAsJsonArray();
                for (int i = 0; i < valueArray.size(); i++) {
                    if (TextUtils.equals(lowerRulesValue, valueArray.get(i).getAsString().toLowerCase())) {
                        return false;
                    }
                }
                return true;
            }

            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

    /**
     * Equality here is by version order, not text: "1.0" and "1.0.0" count as equal, so ne fails
     * between them and in matches either.
     */
    public static boolean matchesVersion(String rulesValue, JsonObject testRule) {
        String op = testRule.get("op").getAsString();
        JsonElement testValue = testRule.get("value");

        switch (op) {
            case "eq":
                return compareVersions(rulesValue, testValue.getAsString()) == 0;

            case "gt":
                return compareVersions(rulesValue, testValue.getAsString()) > 0;

            case "ge":
                return compareVersions(rulesValue, testValue.getAsString()) >= 0;

            case "lt":
                return compareVersions(rulesValue, testValue.getAsString()) < 0;

            case "le":
                return compareVersions(rulesValue, testValue.getAsString()) <= 0;

            case "ne":
                return compareVersions(rulesValue, testValue.getAsString()) != 0;

            case "in": {
                JsonArray valueArray = testValue.getAsJsonArray();
                for (int i = 0; i < valueArray.size(); i++) {
                    if (compareVersions(rulesValue, valueArray.get(i).getAsString()) == 0) {
                        return true;
                    }
                }
                return false;
            }

            case "ni": {
                JsonArray valueArray = testValue.getAsJsonArray();
                for (int i = 0; i < valueArray.size(); i++) {
                    if (compareVersions(rulesValue, valueArray.get(i).getAsString()) == 0) {
                        return false;
                    }
                }
                return true;
            }

            default:
                throw new AssertionError("Invalid op : " + op);
        }
    }

    /**
     * Pairs reading a criterion's value from the audience JSON with testing that value against one
     * rule object; evaluators holds one per criterion key.
     */
    public interface ConditionEvaluator<T> {
        T extractValue(JsonElement value);

        boolean matches(T value, JsonObject testRule);
    }

    /**
     * Compares part by part as integers, padding the shorter version with zeros: "1.2" vs "1.2.0"
     * gives 0, and "1.10" vs "1.9" gives 10 - 9 = 1, unlike a string comparison. The result is the
     * difference of the first unequal parts, so only its sign carries meaning. A non-numeric part
     * throws NumberFormatException.
     */
    public static int compareVersions(String leftVersion, String rightVersion) {
        String[] leftParts = leftVersion.split("\\.");
        String[] rightParts = rightVersion.split("\\.");
        int n = Math.max(leftParts.length, rightParts.length);
        for (int i = 0; i < n; i++) {
            int leftNumber = i < leftParts.length ? Integer.valueOf(leftParts[i]) : 0;
            int rightNumber = i < rightParts.length ? Integer.valueOf(rightParts[i]) : 0;
            if (leftNumber != rightNumber) {
                return leftNumber - rightNumber;
            }
        }
        return 0;
    }
}
