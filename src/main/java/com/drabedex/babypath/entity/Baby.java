/*
 * Plain data holder for one baby record, with public fields that callers set directly. toString
 * prints each field in declaration order except isMy, which is left out of the output.
 */
package com.drabedex.babypath.entity;

public class Baby {
    public int id;
    public int uid;
    public int rid;
    public String rename;
    public String baby_name;
    public String baby_headpic;
    public String baby_bgpic;
    public String baby_birthday;
    public int baby_sex;
    public String age;
    public int re_nums;
    /**
     * Not part of toString output, unlike every other field here.
     */
    public boolean isMy;
    @Override
    public String toString() {
        return "Baby{" +
                "id=" + id +
                ", uid=" + uid +
                ", rid=" + rid +
                ", rename='" + rename + '\'' +
                ", baby_name='" + baby_name + '\'' +
                ", baby_headpic='" + baby_headpic + '\'' +
                ", baby_bgpic='" + baby_bgpic + '\'' +
                ", baby_birthday='" + baby_birthday + '\'' +
                ", baby_sex=" + baby_sex +
                ", age='" + age + '\'' +
                ", re_nums=" + re_nums +
                '}';
    }
}
