/*
 * Person is a plain serializable holder with getters and setters only: nothing is validated or
 * copied, and every field is null until set. Its parts are non-static inner classes, so each part
 * keeps a hidden reference to the Person it was created through. That enclosing Person is written
 * out too when the part is serialized. A part can be set on a different Person than the one that
 * created it, and it still refers to its creator.
 */
package com.ralrovik.ums.base;

import java.io.Serializable;
import java.util.Date;

/**
 * A person of the address book or of a profile: name, sex, birth, number, e-mail, home address,
 * work and school. Friend extends it; the parts are inner classes, made as person.new Name().
 */
public class Person implements Serializable {

    /**
     * A fixed id keeps earlier serialized objects readable after compatible changes, such as an
     * added field. An incompatible change to the fields breaks reading them whatever this value
     * is.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Java serializes enum constants by name, so renaming a constant here makes stored objects
     * that hold the old name unreadable.
     */
    public enum Sex {
        Male, Female, Unknown
    }

    public enum BloodType {
        BloodType_A, BloodType_B, BloodType_AB, BloodType_O
    }

    public enum BirthPet {
        Rat, Ox, Tiger, Hare, Dragon, Snake, Horse, Sheep, Monkey, Cock, Dog, Boar
    }

    public enum Constellation {
        Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius, Capricorn, Aquarius, Fische
    }

    public enum MarriageStatus {
        Single, Dating, Engaged, Married, Unkown
    }

    private String personId;
    private Name name;
    private Sex sex;
    private BirthInfo birthInfo;
    /**
     * The field is protected, so subclasses can read or replace it directly without going through
     * setMobileNum.
     */
    protected PhoneNum mobileNum;
    private EmailInfo email;
    private Address homeAddress;
    private WorkInfo workInfo;
    private SchoolInfo schoolInfo;
    /**
     * The group is held only as a string id; nothing here checks that a group with this id exists.
     */
    protected String groupId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public BirthInfo getBirthInfo() {
        return birthInfo;
    }

    public void setBirthInfo(BirthInfo birthInfo) {
        this.birthInfo = birthInfo;
    }

    /**
     * The part is returned as the held object itself, so a change made through it, for example
     * setPhone, changes this Person as well.
     */
    public PhoneNum getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(PhoneNum mobileNum) {
        this.mobileNum = mobileNum;
    }

    public EmailInfo getEmail() {
        return email;
    }

    public void setEmail(EmailInfo email) {
        this.email = email;
    }

    public Address getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(Address homeAddress) {
        this.homeAddress = homeAddress;
    }

    public WorkInfo getWorkInfo() {
        return workInfo;
    }

    public void setWorkInfo(WorkInfo workInfo) {
        this.workInfo = workInfo;
    }

    public SchoolInfo getSchoolInfo() {
        return schoolInfo;
    }

    public void setSchoolInfo(SchoolInfo schoolInfo) {
        this.schoolInfo = schoolInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The three name parts are stored separately and no combined display name is built here, so
     * callers decide the order and what to do when a part is null.
     */
    public class Name implements Serializable {
        private static final long serialVersionUID = 1L;
        private String firstName;
        private String midName;
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getMidName() {
            return midName;
        }

        public void setMidName(String midName) {
            this.midName = midName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }

    /**
     * The Date and the three strings are independent fields: setting one does not update the
     * others. Whoever fills them must keep them consistent, or readers of the different fields
     * will see different birthdays.
     */
    public class BirthInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private Date date;
        private String birthYear;
        private String birthMonth;
        private String birthDay;

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getBirthYear() {
            return birthYear;
        }

        public void setBirthYear(String birthYear) {
            this.birthYear = birthYear;
        }

        public String getBirthMonth() {
            return birthMonth;
        }

        public void setBirthMonth(String birthMonth) {
            this.birthMonth = birthMonth;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }
    }

    /**
     * The number is kept as one string, neither formatted nor checked.
     */
    public class PhoneNum implements Serializable {
        private static final long serialVersionUID = 1L;
        private String phone;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public class EmailInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String emailAddress;

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }
    }

    /**
     * All four parts are free text and any of them may be null; nothing ties the city to the
     * province or the country.
     */
    public class Address implements Serializable {
        private static final long serialVersionUID = 1L;
        private String country;
        private String province;
        private String city;
        private String street;

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }
    }

    /**
     * WorkInfo and SchoolInfo each hold a single name string and nothing more.
     */
    public class WorkInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String companyName;

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }

    public class SchoolInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String schoolName;

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }
    }
}
