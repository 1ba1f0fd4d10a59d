/*
 * Streams a JSON response with Gson's JsonReader into a Response that holds an error code,
 * department and member lists, two watermarks, a "top" string and a view-permission cookie.
 * parseAllDepartments walks the top-level object name by name. Each value first goes through
 * skipIfNull, which consumes a JSON null so the field keeps its default; otherwise it goes to
 * parseResponseField, which reads the value with the matching type. The department and member
 * arrays are read by parseDepartments and parseMembers, which repeat the same null check and use
 * their own field dispatchers. One reader is shared by every method and only moves forward, so
 * each helper must be called with the reader positioned exactly at the value it consumes.
 */
package cn.norvavio.work.contact.loaders.request.jsonpasre;

import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.loaders.request.serverbeans.Department;
import cn.norvavio.work.contact.loaders.request.serverbeans.DepartmentMember;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and keeps no state of its own; the JsonReader passed between them
 * carries all parsing progress.
 */
public class AllDepartmentParser
{
    
    /**
     * The JsonReader is never closed here, so the caller keeps ownership of in and must close it.
     * An IOException is rethrown wrapped in an IllegalStateException, so a partial Response is never
     * returned.
     */
    public static Response parseAllDepartments(Reader in) {
        // Any key missing from the JSON leaves its default here: both watermarks stay -1, the
        // lists and strings stay null, and errorCode stays 0.
        Response response = new Response();
        JsonReader reader = new JsonReader(in);
        try {
            // The top-level value must be an object, or beginObject fails before any field is
            // read.
            reader.beginObject();
            // 下面读响应消息的字段
            while (reader.hasNext()) {
                String name = reader.nextName();
                
                // Nulls are consumed here, so no dispatcher ever sees a null token. For example,
                // "errorCode": null leaves errorCode at 0 instead of making nextInt fail.
                boolean isNull = skipIfNull(reader);
                if (!isNull) {
                    parseResponseField(name, response, reader);
                }
            }
            // endObject only checks that the top-level object closed; nothing after it in the
            // stream is read.
            reader.endObject();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to parse all departments response", e);
        }
        // A list stays null when its key was absent or null, so the logged size falls back to 0 in
        // that case.
        int listsize = response.getMembers() == null ? 0 : response.getMembers().size();
        int departsize = response.getDepartments() == null ? 0 : response.getDepartments().size();
        // There is no separator between the code and "listsize", so an error code 0 with 12
        // members and 3 departments logs "code:0listsize:12| departSize:3".
        LogHelper.logDebug(FliedDef.NORMAL,
                "AllDepartmentParser code:" + response.getErrorCode() + "listsize:" + listsize + "| departSize:"
                        + departsize);
        return response;
    }
    
    /**
     * The reader must sit at the start of an array, and each element must be an object. The result
     * keeps array order, and [] gives an empty list rather than null.
     */
    public static List<Department> parseDepartments(JsonReader reader) throws IOException {
        List<Department> departList = new ArrayList<Department>();
        reader.beginArray();// 各公司数组开始
        while (reader.hasNext()) {
            reader.beginObject();
            // A new Department for each element keeps fields from one array element from carrying
            // into the next.
            Department depart = new Department();
            while (reader.hasNext()) {
                String name = reader.nextName();
                
                boolean isNull = skipIfNull(reader);
                if (!isNull) {
                    parseDepartmentField(name, depart, reader);
                }
            }
            reader.endObject();
            departList.add(depart);
        }
        reader.endArray();// 各公司数组结束
        
        return departList;
    }
    
    /**
     * Each branch consumes exactly one value, and unknown names are passed to skipValue, which
     * skips whole nested objects or arrays. This keeps the reader aligned on the next name. Names
     * match case-sensitively.
     */
    private static void parseResponseField(String name, Response response, JsonReader reader)
            throws IOException {
        if (name.equals("errorCode")) {
            response.setErrorCode(reader.nextInt());
        } else if (name.equals("departments")) {
            // The nested array is read on the same reader, so parsing continues from the end of
            // that array when this returns.
            response.setDepartments(parseDepartments(reader));
        } else if (name.equals("top")) {
            response.setTop(reader.nextString());
        } else if (name.equals("members")) {
            response.setMembers(parseMembers(reader));
        } else if (name.equals("departmentWatermark")) {
            // Read as long; a value that fits in an int is accepted too, and it replaces the -1
            // default.
            response.setDepartmentWatermark(reader.nextLong());
        } else if (name.equals("membersWatermark")) {
            response.setMembersWatermark(reader.nextLong());
        } else if (name.equals("viewPermissionCookie")) {
            response.setViewPermissionCookie(reader.nextString());
        } else {
            reader.skipValue();
        }
    }
    
    /**
     * Same contract as parseResponseField: exactly one value is consumed per call, and unmatched
     * names are skipped.
     */
    private static void parseDepartmentField(String name, Department depart, JsonReader reader)
            throws IOException {
        if (name.equals("id")) {
            depart.setId(reader.nextString());
        } else if (name.equals("parent")) {
            depart.setParent(reader.nextString());
        } else if (name.equals("company")) {
            depart.setCompany(reader.nextString());
        } else if (name.equals("name")) {
            depart.setName(reader.nextString());
        } else if (name.equals("manager")) {
            depart.setManager(reader.nextString());
        } else if (name.equals("flags")) {
            depart.setFlags(reader.nextInt());
        } else if (name.equals("type")) { // 看是否是公司
            // The int stored here is what Department.isCompany and isDepartment compare against
            // COMPANY (1) and DEPARTMENT (0).
            depart.setType(reader.nextInt());
        } else if (name.equals("description")) {// 节点描述
            depart.setDescription(reader.nextString());
        } else if (name.equals("announcement")) {// 节点公告
            depart.setAnnouncement(reader.nextString());
        } else if (name.equals("avatar")) {// 节点图像
            depart.setAvatar(reader.nextString());
        } else if (name.equals("createDate")) {
            depart.setCreateDate(reader.nextLong());
        } else if (name.equals("modifyDate")) {
            depart.setModifyDate(reader.nextLong());
        } else if (name.equals("watermark")) {
            depart.setWatermark(reader.nextLong());
        } else if (name.equals("emailGroup")) {
            depart.setEmailGroup(reader.nextString());
        } else if (name.equals("operation")) {
            depart.setOperation(reader.nextInt());
        } else {
            reader.skipValue();
        }
    }
    
    /**
     * Member-level dispatcher. The two list fields go through parseStringArray; every other known
     * field reads a single scalar.
     */
    private static void parseMemberField(String name, DepartmentMember member, JsonReader reader)
            throws IOException {
        if (name.equals("department")) {
            member.setDepartment(reader.nextString());
        } else if (name.equals("userId")) {
            member.setUserId(reader.nextString());
        } else if (name.equals("partTime")) {
            // partTime must be a JSON boolean; a number or string here makes nextBoolean fail.
            member.setPartTime(reader.nextBoolean());
        } else if (name.equals("job")) {
            member.setJob(reader.nextString());
        } else if (name.equals("note")) {
            member.setNote(reader.nextString());
        } else if (name.equals("careerDate")) {// 从业时间
            member.setCareerDate(reader.nextLong());
        } else if (name.equals("modifyDate")) {
            member.setModifyDate(reader.nextLong());
        } else if (name.equals("watermark")) {// 人员的水印
            member.setWatermark(reader.nextLong());
        } else if (name.equals("realName")) {// 真实姓名
            member.setRealName(reader.nextString());
        } else if (name.equals("nickname")) {// 昵称名字
            member.setNickname(reader.nextString());
        } else if (name.equals("emails")) {// email账户列表
            // The emails value must be a JSON array; parseStringArray turns it into a String[] of
            // the same length and order.
            member.setEmails(parseStringArray(reader));
        } else if (name.equals("phones")) {// 电话号码列表
            member.setPhones(parseStringArray(reader));
        } else if (name.equals("company")) {// 公司名字
            member.setCompany(reader.nextString());
        } else if (name.equals("avatar")) {// 头像
            member.setAvatar(reader.nextString());
        } else if (name.equals("operation")) {
            member.setOperation(reader.nextInt());
        } else {
            reader.skipValue();
        }
    }
    
    /**
     * Same loop shape as parseDepartments. It yields one DepartmentMember per array object, in
     * order, and an empty list for [].
     */
    public static List<DepartmentMember> parseMembers(JsonReader reader) throws IOException {
        List<DepartmentMember> membersList = new ArrayList<DepartmentMember>();
        reader.beginArray();// members数组开始
        while (reader.hasNext()) {
            reader.beginObject();
            DepartmentMember depart = new DepartmentMember();
            while (reader.hasNext()) {
                String name = reader.nextName();
                
                boolean isNull = skipIfNull(reader);
                if (!isNull) {
                    parseMemberField(name, depart, reader);
                }
            }
            reader.endObject();
            membersList.add(depart);
        }
        reader.endArray();// members数组结束
        
        return membersList;
    }
    
    /**
     * peek does not consume anything, so a non-null value stays in place for the dispatcher. Only
     * a null token is skipped, and true is then returned.
     */
    private static boolean skipIfNull(JsonReader reader) throws IOException {
        boolean isNull = false;
        
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            isNull = true;
        }
        
        return isNull;
    }
    
    /**
     * The inner loop drains every element, so the outer loop runs at most once. Each element goes
     * through nextString. For example, ["a","b"] gives {"a","b"} and [] gives an empty array.
     */
    private static String[] parseStringArray(JsonReader reader) throws IOException {
        List<String> stringList = new ArrayList<String>();
        reader.beginArray();
        while (reader.hasNext()) {
            while (reader.hasNext()) {
                stringList.add(reader.nextString());
            }
        }
        reader.endArray();
        
        // Passing a presized array makes toArray fill it and return it directly.
        return stringList.toArray(new String[stringList.size()]);
    }
    
    public static class Response implements Serializable
    {
        private int errorCode;
        private String errorMessage;
        /**
         * Stays -1 when the response has no departmentWatermark key or the key is null; a present
         * value overwrites it.
         */
        private long departmentWatermark = -1;
        /**
         * Same -1 default, set only when membersWatermark is present and non-null.
         */
        private long membersWatermark = -1;
        private String top;
        private String viewPermissionCookie;
        
        @SerializedName("departments")
        private List<Department> departments;
        
        @SerializedName("members")
        private List<DepartmentMember> members;
        
        public int getErrorCode() {
            return errorCode;
        }
        
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
        
        public void setDepartmentWatermark(long departmentWatermark) {
            this.departmentWatermark = departmentWatermark;
        }
        
        public void setViewPermissionCookie(String viewPermissionCookie) {
            this.viewPermissionCookie = viewPermissionCookie;
        }
        
        public void setDepartments(List<Department> departments) {
            this.departments = departments;
        }
        
        public String getErrorMessage() {
            return errorMessage;
        }
        
        public void setMembersWatermark(long membersWatermark) {
            this.membersWatermark = membersWatermark;
        }
        
        public void setTop(String top) {
            this.top = top;
        }
        
        public void setMembers(List<DepartmentMember> members) {
            this.members = members;
        }
        
        public String getViewPermissionCookie() {
            return viewPermissionCookie;
        }
        
        public String getTop() {
            return top;
        }
        
        public long getDepartmentWatermark() {
            return departmentWatermark;
        }
        
        public long getMembersWatermark() {
            return membersWatermark;
        }
        
        public List<Department> getDepartments() {
            return departments;
        }
        
        public List<DepartmentMember> getMembers() {
            return members;
        }
        
    }
}
