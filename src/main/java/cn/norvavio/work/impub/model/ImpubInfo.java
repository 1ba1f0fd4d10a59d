/*
 * Data holder pairing a UserInfo with a name, a list of string items and three int counters (size,
 * total, index), exposed through getters.
 */
package cn.norvavio.work.impub.model;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;

import java.util.List;

public class ImpubInfo {
    private String name;
    private int size;
    private int total;
    private int index;

    private UserInfo user;
    private List<String> items;

    public int getIndex() {
        return index;
    }

    public int getSize() {
        return size;
    }

    public UserInfo getUser() {
        return user;
    }

    public List<String> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }
}
