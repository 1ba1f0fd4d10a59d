/*
 * Holder for a tag's numeric id, name and member list. setMembers keeps the caller's list object,
 * so later changes to it show through getMembers.
 */
package cn.norvavio.work.contact.database.beans;

import java.util.List;

public class ContactTag {
    private int id;
    private String name;
    private List<String> members;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }
}
