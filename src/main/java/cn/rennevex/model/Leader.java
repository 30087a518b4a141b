/*
 * Plain data holder for one leader row, filled through setters; the id, name and job name can be
 * read back.
 */
package cn.rennevex.model;

/**
 * A leader whose schedule can be looked at (table Leader).
 */
public class Leader {
    private int id;
    private String name;
    private String jobName;
    /**
     * Sort position among leaders; it is stored only, and nothing in this class orders by it.
     */
    private int sortIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
