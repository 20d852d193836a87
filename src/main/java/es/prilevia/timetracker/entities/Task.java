/*
 * Holds a task's id, title and description and carries them between screens as a Parcelable extra.
 */
package es.prilevia.timetracker.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable {
    private int idTask;
    private String title;
    private String description;

    public Task(int idTask, String title, String description) {
        this.idTask = idTask;
        this.title = title;
        this.description = description;
    }

    public int getIdTask() {
        return idTask;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idTask);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            // Reads id, title and description in the order writeToParcel writes them. Reordering
            // either side swaps or corrupts the values after a round trip, and the test helper
            // makes that round trip on every intent it follows.
            return new Task(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
