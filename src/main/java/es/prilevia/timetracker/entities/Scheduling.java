/*
 * Holds one run of a task: its own id, the id of the task it belongs to, and start and end times
 * kept as strings. The constructor leaves endDate null, and only setEndDate fills it in.
 */
package es.prilevia.timetracker.entities;

public class Scheduling {
    private int idScheduling;
    private int idTask;
    /**
     * Dates are plain strings, and nothing in this class checks or parses their format.
     */
    private String iniDate;
    private String endDate;

    public Scheduling(int idScheduling, int idTask, String iniDate) {
        this.idScheduling = idScheduling;
        this.idTask = idTask;
        this.iniDate = iniDate;
    }

    public int getIdScheduling() {
        return idScheduling;
    }

    public void setIdScheduling(int idScheduling) {
        this.idScheduling = idScheduling;
    }

    public int getIdTask() {
        return idTask;
    }

    public void setIdTask(int idTask) {
        this.idTask = idTask;
    }

    public String getIniDate() {
        return iniDate;
    }

    public void setIniDate(String iniDate) {
        this.iniDate = iniDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
