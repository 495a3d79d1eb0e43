/*
 * Member account record with plain getters and setters. Templates read its getters through
 * {dede:member.NAME/} and {dede:user.NAME/}, matching names case-insensitively. The admin test
 * saves, edits and lists these accounts.
 */
package net.renlarel;

import org.apache.commons.dbutils.Column;

public class Member {
    private int id;
    private String username;
    private String nickname;
    /**
     * The admin test expects a 32-character hex digest here, not the submitted text, and an edit
     * with an empty password keeps it.
     */
    private String password;
    private int sex;
    private String phone;
    private int type;
    private int status;
    private String pic;
    private int roleId;
    private String single;
    private int arcount;
    private int visitcount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * DbUtils' Column annotation on the getter maps result column role_id to this property, which
     * plain name matching would miss.
     */
    @Column(name = "role_id")
    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getSingle() {
        return single;
    }

    public void setSingle(String single) {
        this.single = single;
    }

    public int getArcount() {
        return arcount;
    }

    public void setArcount(int arcount) {
        this.arcount = arcount;
    }

    public int getVisitcount() {
        return visitcount;
    }

    public void setVisitcount(int visitcount) {
        this.visitcount = visitcount;
    }
}
