package dradeBex;

/**
 * One cause chosen for a deficiency under a root cause group. Two models are equal when they
 * belong to the same deficiency, report and root cause group, so a group's stored entry can be
 * found by the edited one.
 */
public class RootCauseModel {
    private long deficiencyId, reportId;
    private int rootCauseId, causeId;
    private String causeType, remarks;

    public RootCauseModel(long deficiencyId, long reportId, int rootCauseId, String causeType, int causeId, String remarks) {
        this.deficiencyId = deficiencyId;
        this.reportId = reportId;
        this.rootCauseId = rootCauseId;
        this.causeType = causeType;
        this.causeId = causeId;
        this.remarks = remarks;
    }

    public long getDeficiencyId() {
        return deficiencyId;
    }

    public long getReportId() {
        return reportId;
    }

    public int getRootCauseId() {
        return rootCauseId;
    }

    public String getCauseType() {
        return causeType;
    }

    public int getCauseId() {
        return causeId;
    }

    public String getRemarks() {
        return remarks;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RootCauseModel))
            return false;
        RootCauseModel other = (RootCauseModel) o;
        return deficiencyId == other.deficiencyId && reportId == other.reportId && rootCauseId == other.rootCauseId;
    }

    @Override
    public int hashCode() {
        return (int) (deficiencyId * 31 + reportId) * 31 + rootCauseId;
    }
}
