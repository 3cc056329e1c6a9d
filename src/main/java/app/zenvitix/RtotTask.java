/*
 * Holds one fetched task as an immutable record of its name, test id, content id and content JSON
 * object, with getters and a debug string. The JSON reference is stored exactly as passed in, so
 * later changes to that object show through getContentJson.
 */
package app.zenvitix;

import org.json.JSONObject;

public class RtotTask {

    public final String taskName;
    public final String testId;
    public final String contentId;
    public final JSONObject contentJson;

    public RtotTask(final String taskName, final String testId, final String contentId, final JSONObject contentJson) {
        this.taskName = taskName;
        this.testId = testId;
        this.contentId = contentId;
        this.contentJson = contentJson;
    }

    public String getContentId() {
        return contentId;
    }

    public JSONObject getContentJson() {
        return contentJson;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTestId() {
        return testId;
    }

    @Override
    public String toString() {
        return "taskName=" + taskName + " testId=" + testId + " contentId=" + contentId + " contentJSON=" + contentJson;
    }
}
