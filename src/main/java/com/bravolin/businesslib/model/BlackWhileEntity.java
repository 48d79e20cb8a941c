package com.bravolin.businesslib.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One black (type 1) or white (type 2) list entry (table BLACK_WHILE_ENTITY). phone holds the
 * number's digits only, number its displayed form; addDate is epoch milliseconds.
 */
@Entity
public class BlackWhileEntity {
    @Id(autoincrement = true)
    private Long id;
    private String name;
    private String number;
    private String phone;
    private long addDate;
    private String addTime;
    private int type;

    @Generated(hash = 1022651327)
    public BlackWhileEntity(Long id, String name, String number, String phone, long addDate,
            String addTime, int type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.phone = phone;
        this.addDate = addDate;
        this.addTime = addTime;
        this.type = type;
    }

    @Generated(hash = 1455217012)
    public BlackWhileEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getAddDate() {
        return this.addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public String getAddTime() {
        return this.addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
