/*
 * Holds one vehicle-contract record as read by Gson. It ties an employee and a vehicle role to a
 * vehicle and brigade over a UTC time span, and carries audit data on who created or deleted it.
 * Every field is a primitive, String or Date, so Java serialization of the whole object works.
 */
package com.obvelia.roster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class VehicleContract implements Serializable {

    /**
     * Keys are PascalCase to match the JSON, except isDeleted and isAdjustment further down, which
     * are lowercase.
     */
    @SerializedName("VehicleContractId")
    public int VehicleContractId;

    @SerializedName("BrigadeId")
    public int BrigadeId;

    /**
     * How these strings become Date values depends on the date handling registered with the Gson
     * instance that parses the record.
     */
    @SerializedName("StartTimeUTC")
    public Date StartTimeUTC;
    @SerializedName("EndTimeUTC")
    public Date EndTimeUTC;

    @SerializedName("VehicleId")
    public int VehicleId;
    @SerializedName("Comment")
    public String Comment;
    @SerializedName("CreatedByUser")
    public String CreatedByUser;
    @SerializedName("CreatedByUserId")
    public int CreatedByUserId;
    @SerializedName("DateCreated")
    public Date DateCreated;

    /**
     * The deletion trio is filled only for deleted records. When a key is absent, the Strings and
     * Date stay null and the id stays 0.
     */
    @SerializedName("DeletedByUser")
    public String DeletedByUser;
    @SerializedName("DeletedByUserId")
    public int DeletedByUserId;
    @SerializedName("DateDeleted")
    public Date DateDeleted;

    @SerializedName("isDeleted")
    public boolean isDeleted;

    @SerializedName("isAdjustment")
    public boolean isAdjustment;

    @SerializedName("ContractRotaGroupId")
    public int ContractRotaGroupId;

    @SerializedName("EmployeeId")
    public int EmployeeId;

    @SerializedName("EmployeeFName")
    public String EmployeeFName;

    @SerializedName("EmployeeSName")
    public String EmployeeSName;

    @SerializedName("EmployeeRotaGroup")
    public String EmployeeRotaGroup;

    @SerializedName("EmployeeRotaGroupId")
    public int EmployeeRotaGroupId;

    @SerializedName("EmployeeSkills")
    public String EmployeeSkills;

    @SerializedName("VehicleRoleId")
    public int VehicleRoleId;

    @SerializedName("VehicleRoleCode")
    public String VehicleRoleCode;

    @SerializedName("VehicleRoleName")
    public String VehicleRoleName;

    @SerializedName("VehicleRoleOrder")
    public int VehicleRoleOrder;

    @SerializedName("ApplianceTypeName")
    public String ApplianceTypeName;

    @SerializedName("ApplianceCallSign")
    public String ApplianceCallSign;

    /**
     * Primitive int, so an absent key and an explicit 0 both read as 0.
     */
    @SerializedName("MoveFromVehicleId")
    public int MoveFromVehicleId;


}
