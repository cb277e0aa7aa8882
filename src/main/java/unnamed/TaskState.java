/*
 * Four states a task can report: idle, queuing, queued or running.
 */
package unnamed;

public enum TaskState {
   IDLE,
   QUEUING,
   QUEUED,
   RUNNING
}
