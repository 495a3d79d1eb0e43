/*
 * Plain holder for a name, a remark and a creation time; the setters store values as given, with
 * no checks.
 */
package net.renlarel;

import java.util.Date;

public class Consult {
    private String name;
    private String remark;
    private Date createTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
