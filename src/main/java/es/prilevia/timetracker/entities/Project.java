/*
 * Holds a project's row data and carries it between screens as a Parcelable extra. writeToParcel
 * and the private Parcel constructor must keep the same field order: id, title, start date,
 * estimated hours, total hours, end date. Any change to one side must be made on the other too.
 */
package es.prilevia.timetracker.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Project implements Parcelable {
    private int idProject;
    private String title;
    private String iniDate;
    private int estimatedHours;
    private int totalHours;
    private String endDate;

    /**
     * Total hours stay 0 and the end date stays null until their setters are called.
     */
    public Project(int idProject, String title, String iniDate, int estimatedHours) {
        this.idProject = idProject;
        this.title = title;
        this.iniDate = iniDate;
        this.estimatedHours = estimatedHours;
    }

    private Project(Parcel in) {
        // Reads the first four fields through the public constructor, then reads the two fields
        // that were written last.
        this(in.readInt(), in.readString(), in.readString(), in.readInt());
        this.totalHours = in.readInt();
        this.endDate = in.readString();
    }

    public int getIdProject() {
        return idProject;
    }

    public String getTitle() {
        return title;
    }

    public String getIniDate() {
        return iniDate;
    }

    public int getEstimatedHours() {
        return estimatedHours;
    }

    public void setTotalHours(int totalHours) {
        this.totalHours = totalHours;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public int describeContents() {
        // Nothing such as a file descriptor is written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idProject);
        dest.writeString(title);
        dest.writeString(iniDate);
        dest.writeInt(estimatedHours);
        dest.writeInt(totalHours);
        dest.writeString(endDate);
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };
}
