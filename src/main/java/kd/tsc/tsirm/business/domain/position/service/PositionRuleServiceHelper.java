/*
 * Manages position resume-assignment rules stored in the tsirm_positionrule entity through one
 * shared instance and static entity helpers. It deletes rules by id and lists the rules for a
 * position. It also loads unassigned resumes from a position's mailboxes and sends a system notice
 * to the current user. rsmAssignPositionAuto takes the delivery's source mailbox id, finds the
 * positions bound to it, and loads their enabled preset and non-preset rules with getRuleObjs. It
 * then runs rsmAssignRule on those rules, and rsmAssignRule uses assignKeywords to test each rule
 * against the delivery's fields.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @Desc 职位简历分配规则相关操作
 */
public class PositionRuleServiceHelper {

    //防止外部类对此类进行实例化
    private PositionRuleServiceHelper() {

    }

    /**
     * Created eagerly when the class loads; together with the private constructor, getInstance
     * always returns this one object.
     */
    private static PositionRuleServiceHelper positionRuleServiceHelper = new PositionRuleServiceHelper();

    public static PositionRuleServiceHelper getInstance() {
        return positionRuleServiceHelper;
    }

    /**
     * Static and shared by every caller of the singleton, one helper per entity: rules, resumes
     * and position templates.
     */
    private static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("tsirm_positionrule");
    private static HRBaseServiceHelper rsmServiceHelper = new HRBaseServiceHelper("tsirm_rsm");
    private static HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tsirm_positiontpl");

    /*
     * @Desc 根据id删除相关的简历分配规则
     * @Param positionRuleId 简历分配规则的Id
     */
    public void deleteById(Long positionRuleId) {

        // A null id is ignored, so callers may pass an unset rule id without checking it first.
        if (Objects.isNull(positionRuleId)) {
            return;
        }
        ruleServiceHelper.deleteOne(positionRuleId);
    }

    /*
     * @Desc 根据职位Id查询该职位存在的所有职位简历分配信息
     * @Param Long positionId 职位Id
     * @Return List<DynamicObject> 职位关联的简历分配信息
     */
    public List<DynamicObject> selectPositionRuleByPositionId(Long positionId) {

        QFilter qFilter = new QFilter("positionid", "=", positionId);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_positionrule");
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(qFilter.toArray());
        // ArrayUtils.isEmpty also treats a null array as empty, so a query with no rows yields an
        // empty list rather than null.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }
        List<DynamicObject> list = new ArrayList<>(dynamicObjects.length);
        // The array is non-empty at this point, so addAll changes the list and returns true, and
        // the filled list is what comes back.
        return Collections.addAll(list, dynamicObjects) ? list : Collections.emptyList();
    }

    /*
     * @Desc 自动分配简历到对应的职位(按投递邮箱找到职位)
     * @Param bo 应聘简历信息
     */
    public List<Long> rsmAssignPositionAuto(AppResumeBo bo) {

        //先按投递简历的邮箱找到职位(positionBo)
        List<Long> emailIds = new ArrayList<>(1);
        // The delivery must be present, because its single emailsource mailbox id is the only key
        // used to find candidate positions.
        Long emailSource = bo.getDelivery().getLong("emailsource");
        emailIds.add(emailSource);
        List<Long> positionIds = PositionManageServiceHelper.getPositionBoByMailId(emailIds);

        //获得启用的预置与非预置职位分配规则
        DynamicObject[] rulePresetObjs = getRuleObjs(positionIds, "1");
        DynamicObject[] ruleUnPresetObjs = getRuleObjs(positionIds, "0");

        DynamicObject delivery = bo.getDelivery();

        List<Long> ids = rsmAssignRule(delivery, rulePresetObjs);
        if (!ids.isEmpty()) {
            return ids;
        }

        ids = rsmAssignRule(delivery, ruleUnPresetObjs);

        return ids;
    }

    /*
     * @Desc 根据简历分配规则执行简历分配
     * @Param deliveryObj 投递简历信息
     * @RuleObjs 简历分配规则信息
     * @Return List<Long> 匹配到的职位id
     */
    public List<Long> rsmAssignRule(DynamicObject deliveryObj, DynamicObject[] ruleObjs) {

        List<Long> ids = new ArrayList<>(ruleObjs.length);

        String emailTitle = deliveryObj.getString("emailtitle");
        String attachName = deliveryObj.getString("attachname");
        String postPosition = deliveryObj.getString("postposition");

        // tmpId holds the position of the latest B or C match, so a following rule for that same
        // position is skipped. For rules [P1 B match, P1 C match, P2 B match] the result is [P1,
        // P2].
        Long tmpId = 0L;
        //遍历简历分配规则,得出分配的职位集合
        for (DynamicObject ruleObj : ruleObjs) {

            String distriMode = ruleObj.getString("distrimode");
            String keywordStr = ruleObj.getString("keyword");
            Long positionId = ruleObj.getLong("positionid");

            if (tmpId.longValue() == positionId.longValue()) {
                continue;
            }

            //1.按照应聘岗位名称匹配，匹配成功直接返回
            if ("A".equals(distriMode) && assignKeywords(postPosition, keywordStr)) {
                ids.add(positionId);
                return ids;
                //2.按照邮件标题进行匹配，当前面的规则并没有匹配到所需的职位时执行
            } else if ("B".equals(distriMode) && assignKeywords(emailTitle, keywordStr)) {
                tmpId = positionId;
                ids.add(positionId);
                //3.按照附件名称进行匹配，当前面的规则并没有匹配到所需的职位时执行
            } else if ("C".equals(distriMode) && assignKeywords(attachName, keywordStr)) {
                tmpId = positionId;
                ids.add(positionId);
            }
        }

        return ids;
    }

    /*
     * @Desc 获得分配规则对象
     * @Param positionIds 职位Id集合 issyspreset 是否系统预置
     * @Return
     */
    public DynamicObject[] getRuleObjs(List<Long> positionIds, String issyspreset) {

        //找到所有有效的简历分配规则
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter issysPreset = new QFilter("issyspreset", "=", issyspreset);
        // The three filters are combined, so only enabled rules with the requested preset flag
        // that belong to the given positions are loaded.
        QFilter[] filters = {enable, issysPreset, new QFilter("positionid", "in", positionIds)};
        return ruleServiceHelper.loadDynamicObjectArray(filters);

    }

    /**
     * Looks up the mailbox ids bound to this position, then loads resumes whose delivery came from
     * one of those mailboxes and whose assignstatus is "0". It returns null when the mailbox
     * lookup returns null.
     */
    public DynamicObject[] getRsmObjsByPositionId(Long positionId) {
        //再按照找到的职位找对应的简历对象
        List<Long> positionIds = new ArrayList<>(1);
        positionIds.add(positionId);
        Map<Long, List<Long>> emailMaps = PositionManageServiceHelper.getMailInfoIdByPositionBo(positionIds);
        if (emailMaps == null) {
            return null;
        }
        List<Long> emailIds = emailMaps.get(positionId);
        //根据邮箱id找到对应的简历对象 且简历为未分配的状态

        QFilter emailId = new QFilter("delivery.emailsource.id", "in", emailIds);
        QFilter assignStatus = new QFilter("delivery.assignstatus", "=", "0");
        QFilter[] filters = {emailId, assignStatus};

        return rsmServiceHelper.loadDynamicObjectArray(filters);

    }

    /*
     * @desc 关键词分配
     * @str 待匹配字符串
     * @keywordStr 关键词 使用、进行分割
     * @Return: java.lang.Boolean
     */
    public Boolean assignKeywords(String str, String keywordStr) {

        // An empty keyword list or empty text never matches, so a rule with no keywords assigns
        // nothing.
        if (StringUtils.isEmpty(keywordStr) || StringUtils.isEmpty(str)) {
            return false;
        }

        // Keywords are split on the enumeration comma "、" and all non-empty pieces must occur in
        // the text. With keywords "Java、Spring", the text "Java Spring dev" matches and "Java dev"
        // does not.
        String[] keywords = keywordStr.split("、");

        for (String keyword : keywords) {
            if (StringUtils.isNotEmpty(keyword) && !str.contains(keyword)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a notice whose zh_CN title comes from a resource key and whose zh_CN body is the
     * given text, with the en and zh_TW values left blank. The current user is both the sender and
     * the only receiver.
     */
    public void sendMessage(String contentCn) {

        MessageInfo message = new MessageInfo();
        ILocaleString title = new LocaleString();
        title.setLocaleValue_en("");
        title.setLocaleValue_zh_CN(ResManager.loadKDString("\u7b80\u5386\u5206\u914d\u89c4\u5219\u6267\u884c\u7ed3\u679c", "PositionRuleServiceHelper_0", "tsc-tsirm-business", new Object[0]));
        title.setLocaleValue_zh_TW("");

        ILocaleString content = new LocaleString();
        content.setLocaleValue_en("");
        content.setLocaleValue_zh_CN(contentCn);
        content.setLocaleValue_zh_TW("");

        ArrayList<Long> receivers = new ArrayList<>();
        // The request context's user id is parsed as a long, so a non-numeric id throws
        // NumberFormatException before any message is sent.
        receivers.add(Long.parseLong(RequestContext.get().getUserId()));

        ILocaleString tag = new LocaleString();
        tag.setLocaleValue(ResManager.loadKDString("\u91cd\u8981", "PositionRuleServiceHelper_1", "tsc-tsirm-business", new Object[0]));

        message.setMessageTitle(title);
        message.setMessageContent(content);
        message.setMessageTag(tag);
        message.setUserIds(receivers);
        message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));
        message.setSenderName(ResManager.loadKDString("\u4eba\u624d\u4f9b\u5e94\u4e91", "PositionRuleServiceHelper_2", "tsc-tsirm-business", new Object[0]));
        message.setType("notice");
        message.setEntityNumber("tsirm_positionrule");
        message.setNotifyType("sysnotice");
        message.setToAll(false);
        // Passes the systemNotice display settings with showType 2 to the message center.
        Map<String, Object> param = new HashMap<>(16);
        Map<String, Object> showType = new HashMap<>(16);
        showType.put("showType", 2);
        param.put("systemNotice", showType);
        message.setParams(param);
        MessageCenterServiceHelper.sendMessage(message);

    }
}
