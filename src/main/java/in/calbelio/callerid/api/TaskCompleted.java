/*
 * Callback that receives two strings, named as JSON, when a task completes.
 */
package in.calbelio.callerid.api;

public interface TaskCompleted {
    void onTaskComplete(String json1, String json2);
}
