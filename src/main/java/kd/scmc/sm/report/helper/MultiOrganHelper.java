/*
 * Helps sales reports that query several core organizations at once by turning the organization
 * and base data selections from a report filter or view into lists of primary keys. It also turns
 * those organization ids into QFilters over sales operator groups. getOperatorGroupByOrg loads
 * sales-type groups shared to the organizations. The overloads that take a user id read each
 * organization's "foperatorgroupisolate" parameter, then either keep only the user's groups or
 * take all of that organization's groups through SalRankRptHelper. Filters on "id" select the
 * groups themselves, while filters on "operatorgroup" select report rows, with 0 admitted for rows
 * without a group.
 */
package kd.scmc.sm.report.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.sbd.enums.OperatorGrpTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.sm.business.helper.AppParameterHelper;
import kd.scmc.sm.business.helper.OperGrpHelper;

/**
 * 多核心组织合并 辅助类
 */
public class MultiOrganHelper {

    /**
     * Key of the base data reference inside each row of a multi-select base data collection;
     * getBaseDataIds reads the referenced object under this name.
     */
    public final static String F_BASEDATAID = "fbasedataid"; 
    /**
     * 多组织合并组合的BaseFilter
     * @param entityID
     * @param orgIdList
     * @return
     */
    public static QFilter getBaseDataFilter(String entityID, List<Long> orgIdList){
        // Delegates to the platform's base data filter for the entity over all given
        // organizations, the same call getOperatorGroupByOrg makes for operator groups.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgIdList, true);
    }
    
    /**
     * 根据查询条件中组织框的选择的值，获取所有核心组织的Id
     * @param org 1.当做查询条件时，从FilterInfo取出值，它是DynamicObject的对象集合，用getDynamicObjectCollection("orgfield")获取值
     *            2.当做IReportView的查询条件时，是一个DynamicObject对象
     * @param isQuery 1.是否直接查询条件，是true， 不是false
     * @return
     */
    public static List<Long> getAllOrg(Object org, boolean isQuery){
        List<Long> listOrgId = new ArrayList<>();
        // A single DynamicObject yields one id from its primary key, a collection yields one id
        // per row, and any other value, null included, yields an empty list.
        if(org instanceof DynamicObject) {
            DynamicObject orgObj = (DynamicObject)org;
            listOrgId.add((Long)orgObj.getPkValue());
        }else if(org instanceof DynamicObjectCollection) {
            for (DynamicObject dynamicObject : (DynamicObjectCollection)org) {
                // Query filter rows carry the organization's own id, while view model rows are
                // multi-select entries whose referenced id sits in fbasedataid_id; two selected
                // organizations give a two-element list either way.
                listOrgId.add(dynamicObject.getLong(isQuery ? "id" : "fbasedataid_id"));
            }
        }
        
        return listOrgId;
    }
    
    /**
     * 传入报表视图和字段名, 获取所有批量组织的Id
     * @param view
     * @param col
     * @return
     */
    public static List<Long> getBaseDataLongIds(IReportView view, String col) {
        return getBaseDataIds(view, col);
    }
    /**
     * 传入报表视图和字段名, 获取所有批量组织的Id
     * @param view
     * @param col
     * @return
     */
    private static <T> List<T> getBaseDataIds(IReportView view, String col) {
        // The element type T is unchecked, so getBaseDataLongIds relies on the stored primary keys
        // being Long values.
        DynamicObjectCollection dys = view.getModel().getDataEntity(true).getDynamicObjectCollection(col);
        return getBaseDataIds(dys);
    }
    
    /**
     * 获取所有 基础资料的id
     * @param dys
     * @return
     */
    public static <T> List<T> getBaseDataIds(DynamicObjectCollection dys) {
        List<T> ids = new ArrayList<>(20);
        // A null collection gives an empty list rather than null, unlike getMasterIds.
        if(dys != null) {
            for (DynamicObject dy : dys) {
                // Each row must hold a non-null fbasedataid reference; its primary key is added
                // without conversion.
                ids.add((T)dy.getDynamicObject(F_BASEDATAID).getPkValue());
            }
        }
        return ids;
    }
    
    public static <T> List<T> getMasterIds(DynamicObjectCollection col){
        // Null or empty input returns null, not an empty list, so callers must check before using
        // the result.
        if(col == null || col.size() < 1) {
            return null;
        }
        List<T> pks = new ArrayList<T>();
        for (DynamicObject data : col) {
            // The masterid value of each row is added as is, so duplicates and nulls pass through.
            pks.add((T)data.get("masterid"));
        }
        return pks;
    }
    
    /**
     * 获取超链接所在行数据
     * @param e 超链接事件
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public static DynamicObject getRptRowData(HyperLinkClickEvent e) {
        // The event source must be a ReportList; the clicked row index is looked up in its report
        // model.
        ReportList reportList = (ReportList)e.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        return reportModel.getRowData(e.getRowIndex());
    }
    
    /**
     * @param listOrgId 
     * @return orgGrpQfilter
     */
    public static QFilter getOrgGrpQfilter(List<Long> listOrgId) {
        QFilter orgGrpQfilter;
        List<Long> orgGrpList = MultiOrganHelper.getOperatorGroupByOrg(listOrgId);

        // A null group list becomes an empty in list, so when the organizations have no sales
        // groups the filter matches no group.
        orgGrpQfilter = new QFilter("id", "in", orgGrpList == null ? new ArrayList<Long>() : orgGrpList);//过滤在组织下的业务组
        return orgGrpQfilter;
    }
    public static QFilter getOrgGrpQfilter(List<Long> listOrgId, Long userId) {
        List<Long> orgGrpList = new ArrayList<>();
        QFilter orgGrpQfilter = null;
            // For each organization, a Boolean true foperatorgroupisolate adds only the groups the
            // user takes part in; otherwise every group under that organization is added. Lists
            // from different organizations are concatenated, so duplicates may appear.
            for (Long orgID : listOrgId) {
                Object operatorGroupIsolate = AppParameterHelper.getSmAppParameter(orgID, "foperatorgroupisolate");
                if (operatorGroupIsolate instanceof Boolean && (Boolean)operatorGroupIsolate) {
                    // 获取用户参与业务组（根据基础设置中的“销售组是否隔离数据”）
                    Set<Long> userIDs = new HashSet<>();
                    userIDs.add(userId);
                    orgGrpList.addAll(OperGrpHelper.getOperatorGroupByUser(orgID, userIDs));
                } else {
                    // 获取销售组织下所有业务组
                    orgGrpList.addAll(SalRankRptHelper.getOperatorGroupByOrg(orgID));
                }
            }
            // An empty organization list gives an in filter over an empty list.
            orgGrpQfilter = new QFilter("id", "in", orgGrpList);//过滤在组织下的业务组
        return orgGrpQfilter;
    }


    /**
     * 根据组织获取其下所有的销售业务组
     * @param allOrg
     * @return 该组织下可使用的销售业务组
     */
    public static List<Long> getOperatorGroupByOrg(List<Long> allOrg) {
        List<Long> operatorGroupList = null;
        QFilter q1 = BaseDataServiceHelper.getBaseDataFilter("bd_operatorgroup", allOrg, true);
        QFilter q2 = new QFilter("operatorgrouptype", "=", OperatorGrpTypeEnum.SALEGRP.getValue());
        // Only sales-type groups that pass the organization base data filter are loaded; map keys
        // are ignored and each non-null value contributes its primary key.
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operatorgroup",
                "id,createorg,operatorgrouptype,enable", new QFilter[] {q1, q2});
        if (map != null && map.size() > 0) {
            operatorGroupList = new ArrayList<>(map.size());
            for (DynamicObject dyn : map.values()) {
                if (dyn != null)
                    operatorGroupList.add((Long)dyn.getPkValue());
            }
        }
        // Returns null, not an empty list, when no group was found.
        return operatorGroupList;
    }
    
    /**
     * @param listOrgId
     * @return orgGrpQfilter
     */
    public static QFilter getOrgGrpIsolationQfilter(List<Long> listOrgId) {
        QFilter q = null;
        List<Long> orgGrpList = MultiOrganHelper.getOperatorGroupByOrg(listOrgId);
        // For example, groups 101 and 102 give operatorgroup in (101, 102, 0), while no groups
        // give operatorgroup = 0, so only rows without a group remain.
        if (orgGrpList != null && orgGrpList.size() > 0) {
            // 数据隔离，不能通过合并后的结果组织字段（多组织返回的第一个组织）过滤，要通过业务组字段过滤
            orgGrpList.add(0L);// 查询的列表中的业务组可能为空，加0 为空的条件
            q = new QFilter("operatorgroup", "in", orgGrpList);
        } else {
            q = new QFilter("operatorgroup", "=", 0);
        }
        return q;
    }
    /**
     * Builds one operatorgroup filter per organization and joins them with or, so a row passes if
     * any selected organization admits it; an empty organization list returns null.
     */
    public static QFilter getOrgGrpIsolationQfilter(List<Long> listOrgId, Long userId) {
        QFilter q = null;
        // 根据当前登录用户userId，获取所有关联的业务组ID
        List<Long> userGrpList = SalRankRptHelper.getOperatorGroupByUser(userId);

        QFilter orgFilter = null;
        for (Long orgID : listOrgId) {
            // 获取该组织下所有的销售业务组
            List<Long> orgGrpList = SalRankRptHelper.getOperatorGroupByOrg(orgID);
            Object operatorGroupIsolate = AppParameterHelper.getSmAppParameter(orgID, "foperatorgroupisolate");
            if (operatorGroupIsolate instanceof Boolean && (Boolean)operatorGroupIsolate) {
                // 销售组隔离时，需要同时符合，下方业务组，上方和用户关联的业务组的两种条件，所以通过list在list中查找，抽象在一个方法中
                List<Long> grpList = SalRankRptHelper.getValidOperatorGroup(orgGrpList, userGrpList);
                // Only groups that are both under the organization and linked to the user are
                // kept; if none remain, only rows without a group are admitted, and 0 is not
                // appended here as it is in the non-isolated branch.
                if (grpList != null && grpList.size() > 0) {
                    orgFilter = new QFilter("operatorgroup", "in", grpList);
                } else {
                    orgFilter = new QFilter("operatorgroup", "=", 0);
                }
            } else {// 销售组不隔离时，直接对比，过滤在组织下的业务组
                if (orgGrpList != null && orgGrpList.size() > 0) {
                    orgGrpList.add(0L);// 查询的列表中的业务组可能为空，加0 为空的条件
                    orgFilter = new QFilter("operatorgroup", "in", orgGrpList);
                } else {
                    orgFilter = new QFilter("operatorgroup", "=", 0);
                }
            }
            if (q == null) {
                q = orgFilter;
            } else {
                // Filters of later organizations are attached to the first one with or, so q
                // starts as the first orgFilter built.
                q.or(orgFilter);
            }

        }
        return q;
    }


}
