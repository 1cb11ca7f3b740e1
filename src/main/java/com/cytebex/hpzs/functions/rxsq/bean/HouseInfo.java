/*
 * Serializable record of one house entry: its kind, the certificate kind and number, the address,
 * photo path fields for each proof, and ids that tie it to a family member and to residence,
 * company and insurance records. It has getters only, so values are set by deserialization or
 * reflection, never through the class itself.
 */
package com.cytebex.hpzs.functions.rxsq.bean;

import java.io.Serializable;

/**
 * 房产信息
 */
public class HouseInfo implements Serializable {
    /**
     * A fixed UID keeps stored or passed serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String family_id;
    // 1 产权房 2 租房 3 自建房 4 置换房 5 公租房 6 三代同堂
    private String house_type;
    // 1 房产证 2 不动产证 3 网签合同 4 公租房合同
    private String code_type;
    /**
     * The number of the certificate or contract whose kind code_type gives, kept as free text.
     */
    private String code;
    private String address;
    // 以下图片路径均以"|"分隔
    private String attachment;
    /**
     * Photo paths for the replacement and demolition proofs of a replacement house, filled apart
     * from the general attachment field.
     */
    private String attachment_replacement;
    private String attachment_demolition;
    private String residence_pic_url;
    private String company_pic_url;
    private String insurance_pic_url;
    private String other_pic_url;
    /**
     * Residence and company registration numbers, entered as text for a rented or self-built
     * house.
     */
    private String residence_code;
    private String company_code;
    /**
     * The ids are strings, even where they look numeric, so compare them as strings.
     */
    private String company_id;
    private String insurance_id;
    private String residence_id;

    public String getId() {
        return id;
    }

    public String getFamily_id() {
        return family_id;
    }

    public String getHouse_type() {
        return house_type;
    }

    public String getCode_type() {
        return code_type;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAttachment_replacement() {
        return attachment_replacement;
    }

    public String getAttachment_demolition() {
        return attachment_demolition;
    }

    public String getResidence_pic_url() {
        return residence_pic_url;
    }

    public String getCompany_pic_url() {
        return company_pic_url;
    }

    public String getInsurance_pic_url() {
        return insurance_pic_url;
    }

    public String getOther_pic_url() {
        return other_pic_url;
    }

    public String getResidence_code() {
        return residence_code;
    }

    public String getCompany_code() {
        return company_code;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getInsurance_id() {
        return insurance_id;
    }

    public String getResidence_id() {
        return residence_id;
    }
}
