/*
 * Holds one drug-giveaway activity as a Parcelable bean, built from a fastjson server object, from
 * explicit values, or from a Parcel. The JSON constructor copies fields under the server's key
 * names. It routes nullable numbers through the boxed setters so missing values get defaults, and
 * builds the nested Company and Drug with the two private helpers. Only after all that does it
 * derive modalityName from modality, freeNum, discount or buyAndSendNum plus the drug unit.
 * writeToParcel and CREATOR must keep the same field order, because a Parcel is read back by
 * position.
 */
package com.albevel.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.albevel.app.util.DateTimeUtil;

import java.util.Objects;

public class GiveMedicalEvent implements Parcelable{
    /**
     * Values of modality, and each one picks a different modalityName format in the JSON
     * constructor. Any other value leaves modalityName null.
     */
    public static final int MODALITY_FREE = 1;//免费赠送
    public static final int MODALITY_DISCOUNT = 2;//买药打折
    public static final int MODALITY_BUY_SEND = 3;//买送活动


    private String id;
    private String name;
    private String startTime;
    private String endTime;
    private String area;
    private String condition;
    /**
     * setModality and the JSON constructor map a missing value to MODALITY_FREE, while the
     * explicit constructor maps it to 0, which matches no constant.
     */
    private int modality;
    /**
     * Display text derived once in the JSON constructor. It has no setter, and nothing recomputes
     * it when modality, freeNum, discount or drug change later.
     */
    private String modalityName;//活动类型
    private int limitTime;//限制时间
    private int totalNum;
    private int surplusNum;//剩余数量
    private int freeNum;//免费数量
    /**
     * Two counts joined by a comma, buy count first, as the MODALITY_BUY_SEND branch splits it.
     */
    private String buyAndSendNum;//买送数量
    /**
     * setDiscount turns null into 1.
     */
    private float discount;
    private String listImgUrl;
    private String detailImgUrl;
    private int manNum;
    private String message;
    private Company company;
    private Drug drug;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getModality() {
        return modality;
    }

    /**
     * The boxed parameter lets absent JSON integers arrive as null. Null becomes MODALITY_FREE
     * here, while the other count setters turn null into 0.
     */
    public void setModality(Integer modality) {
        this.modality = modality == null ? MODALITY_FREE : modality;
    }

    public String getModalityName() {
        return modalityName;
    }

    public int getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(Integer limitTime) {
        this.limitTime = limitTime == null ? 0 : limitTime;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum == null ? 0 : totalNum;
    }

    public int getFreeNum() {
        return freeNum;
    }

    public void setFreeNum(Integer freeNum) {
        this.freeNum = freeNum == null ? 0 : freeNum;
    }

    public String getBuyAndSendNum() {
        return buyAndSendNum;
    }

    public void setBuyAndSendNum(String buyAndSendNum) {
        this.buyAndSendNum = buyAndSendNum;
    }

    public float getDiscount() {
        return discount;
    }

    /**
     * Null becomes 1 here, whereas the explicit constructor turns a null discount into 0.
     */
    public void setDiscount(Float discount) {
        this.discount = discount == null ? 1 : discount;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Drug getDrug() {
        return drug;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(Integer surplusNum) {
        this.surplusNum = surplusNum == null ? 0 : surplusNum;
    }

    public String getListImgUrl() {
        return listImgUrl;
    }

    public void setListImgUrl(String listImgUrl) {
        this.listImgUrl = listImgUrl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public int getManNum() {
        return manNum;
    }

    public void setManNum(Integer manNum) {
        this.manNum = manNum == null ? 0 : manNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GiveMedicalEvent() {
    }

    /**
     * A null argument leaves every field at its Java default and skips even the defaults the
     * setters would assign, so modality stays 0 and discount stays 0.
     */
    public GiveMedicalEvent(JSONObject event) {
        if (event != null) {

            this.id = event.getString("id");
            this.name = event.getString("name");
            // Both times pass through DateTimeUtil.getTimeString, so they are stored in its output
            // form rather than as the raw server string.
            this.startTime = DateTimeUtil.getTimeString(event.getString("startTime"));
            this.endTime = DateTimeUtil.getTimeString(event.getString("endTime"));
            // A level the region lacks (no city or county name) adds nothing.
            this.area = event.getString("provinceName") + Objects.toString(event.getString("cityName"), "") + Objects.toString(event.getString("countyName"), "");
            this.condition = event.getString("activityCondition");
            // Numbers go through the boxed setters so that a key missing from the JSON yields the
            // setter default instead of a NullPointerException from unboxing.
            setModality(event.getInteger("activityModality"));
            setLimitTime(event.getInteger("userNumber"));
            setTotalNum(event.getInteger("number"));
            setSurplusNum(event.getInteger("reNumber"));
            setFreeNum(event.getInteger("freeNumber"));
            this.buyAndSendNum = event.getString("bugSend");
            setDiscount(event.getFloat("discount"));
            this.listImgUrl = event.getString("url");
            this.detailImgUrl = event.getString("picUrl");
            setManNum(event.getInteger("joinPersonNum"));
            this.message = event.getString("activityRemarks");
            // getCompany returns a Company even when "office" is absent, so company is non-null
            // after this constructor.
            this.company = getCompany(event.getJSONObject("office"));
            // The drug fields are read from the activity object itself, not from a nested object.
            // The helper returns a Drug in every case, which the switch below relies on when it
            // calls drug.getUnit().
            this.drug = getDrug(event);

            // Runs after freeNum, discount, buyAndSendNum and drug are set, because each branch
            // reads them.
            switch (modality) {
                case MODALITY_FREE:
                    this.modalityName = "免费赠送"+freeNum+drug.getUnit();
                    break;
                case MODALITY_DISCOUNT:
                    // Scales the fraction to the ten-point form and truncates: 0.85 gives 8.5,
                    // cast to 8, so the text reads 买药打8折.
                    int dis = (int) (discount * 10);
                    this.modalityName = "买药打" + dis + "折";
                    break;
                case MODALITY_BUY_SEND:
                    // For "2,1" the text is {"2","1"} and the name becomes 买2 + unit + 送1 + unit.
                    // A null value, or one without a comma, throws before modalityName is set.
                    String[] text = buyAndSendNum.split(",");
                    this.modalityName = "买"+text[0]+drug.getUnit()+"送"+text[1]+drug.getUnit();
                    break;
                default:break;
            }

        }
    }

    /**
     * Takes the values as given, except that null numbers become 0, so a null modality or discount
     * also becomes 0 here, unlike with setModality and setDiscount. modalityName is stored as
     * passed rather than derived.
     */
    public GiveMedicalEvent(String id, String name, String startTime, String endTime, String area, String condition, Integer modality, Integer limitTime, Integer totalNum, Integer surplusNum, Integer freeNum, String buyAndSendNum, Float discount, String listImgUrl, String detailImgUrl, Integer manNum, String message, Company company, Drug drug, String modalityName) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.area = area;
        this.condition = condition;
        this.modality = modality == null ? 0 : modality;
        this.limitTime = limitTime == null ? 0 : limitTime;
        this.totalNum = totalNum == null ? 0 : totalNum;
        this.surplusNum = surplusNum == null ? 0 : surplusNum;
        this.freeNum = freeNum == null ? 0 : freeNum;
        this.buyAndSendNum = buyAndSendNum;
        this.discount = discount == null ? 0 : discount;
        this.listImgUrl = listImgUrl;
        this.detailImgUrl = detailImgUrl;
        this.manNum = manNum == null ? 0 : manNum;
        this.message = message;
        this.company = company;
        this.drug = drug;
        this.modalityName = modalityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.area);
        dest.writeString(this.condition);
        dest.writeInt(this.modality);
        dest.writeString(this.modalityName);
        dest.writeInt(this.limitTime);
        dest.writeInt(this.totalNum);
        dest.writeInt(this.surplusNum);
        dest.writeInt(this.freeNum);
        dest.writeString(this.buyAndSendNum);
        dest.writeFloat(this.discount);
        dest.writeString(this.listImgUrl);
        dest.writeString(this.detailImgUrl);
        dest.writeInt(this.manNum);
        dest.writeString(this.message);
        dest.writeParcelable(this.company, flags);
        dest.writeParcelable(this.drug, flags);
        dest.writeString(this.modalityName);
    }

    /**
     * Builds a Company from the "office" object, and null input yields an empty Company rather
     * than null. The coordinate built here is tagged as Baidu type.
     */
    private Company getCompany(JSONObject jsonObject) {
        Company company = new Company();
        if (jsonObject != null) {

        company.setId(jsonObject.getString("id"));
        company.setName(jsonObject.getString("name"));
        company.setAddress(jsonObject.getString("address"));
        company.setMaster(jsonObject.getString("master"));
        company.setEmail(jsonObject.getString("email"));
        company.setPhone(jsonObject.getString("phone"));
        company.setTelePhone(jsonObject.getString("tel"));
        company.setCoordinate(new Coordinate(jsonObject.getDouble("x"), jsonObject.getDouble("y"), Coordinate.COORDINATE_TYPE_BAIDU));
    }
        return company;
}

    /**
     * Fills a Drug from keys that sit directly on the activity object, and null input returns an
     * empty Drug.
     */
    private Drug getDrug(JSONObject jsonObject) {
        Drug drug = new Drug();
        if (jsonObject != null) {

        drug.setAttend(jsonObject.getString("attend"));
        drug.setCPrice(jsonObject.getFloat("price"));
        drug.setManufacturer(jsonObject.getString("factoryName"));
        drug.setName(jsonObject.getString("drugName"));
        drug.setQuantity(jsonObject.getString("quantity"));
        drug.setUsage(jsonObject.getString("usageMode"));
        drug.setUnit(jsonObject.getString("unit"));
        drug.setFullCode(jsonObject.getString("pinyinCode"));
        drug.setSimpleCode(jsonObject.getString("pyCode"));
        drug.setBarCode(jsonObject.getString("barcode"));
    }
        return drug;
}

    public static final Parcelable.Creator<GiveMedicalEvent> CREATOR = new Parcelable.Creator<GiveMedicalEvent>() {
        @Override
        public GiveMedicalEvent createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so values come only from the Parcel and no
            // setter defaults apply.
            GiveMedicalEvent event = new GiveMedicalEvent();
            event.id = source.readString();
            event.name = source.readString();
            event.startTime = source.readString();
            event.endTime = source.readString();
            event.area = source.readString();
            event.condition = source.readString();
            event.modality = source.readInt();
            event.modalityName = source.readString();
            event.limitTime = source.readInt();
            event.totalNum = source.readInt();
            event.surplusNum = source.readInt();
            event.freeNum = source.readInt();
            event.buyAndSendNum = source.readString();
            event.discount = source.readFloat();
            event.listImgUrl = source.readString();
            event.detailImgUrl = source.readString();
            event.manNum = source.readInt();
            event.message = source.readString();
            event.company = source.readParcelable(Company.class.getClassLoader());
            event.drug = source.readParcelable(Drug.class.getClassLoader());
            // Consumes the trailing modalityName slot that writeToParcel writes last, so the two
            // methods must change together.
            event.modalityName = source.readString();
            return event;
        }

        @Override
        public GiveMedicalEvent[] newArray(int size) {
            return new GiveMedicalEvent[size];
        }
    };
}
