/*
 * Checks whether the current user may view candidates (standard resumes) and run a chosen action
 * on them, by finding the talent pools where the user holds a permission item and then the
 * selected candidates reserved in those pools. Pools come from the org ids returned by
 * TalentPoolMgtPermHelper.getAllPermOrg, queried on tsirm_talentpoolmgt and merged with pools
 * shared to the user. TalentListDaoHelper.getReserveStdIds then maps those pools to candidate ids.
 * checkPermission intersects the view set with the action set, drops deleted and blacklisted
 * candidates, and builds localized title and detail messages for the candidates it rejects. One
 * eagerly built instance is reached through getInstance, and its constructor fills the static
 * status id list.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolPermEntity;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.constants.rpc.HrmpConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 单例的权限校验工具类
 */
public class CheckPermissionHelper {

    private static final Log logger = LogFactory.getLog(CheckPermissionHelper.class);
    /**
     * 离职、退休等劳动关系状态id
     */
    public static final List<Long> dimLabRelStatusIdList = new ArrayList<>();
    /**
     * getCurTalentAuth maps this key to the view item 47150e89000000ac. checkPermission and
     * checkSpecialPermission pass it as the key for the candidate view check.
     */
    private static final String NOTBTNKEY = "<>";

    /**
     * Fills the public static status list with six HrmpConstants ids. It runs once, when the
     * singleton below is created during class initialization.
     */
    private CheckPermissionHelper() {
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.RETIRE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_DIE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_RETIRE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_RE_INDUCTION_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_RE_EMPLOY_NUMBER);
    }

    /**
     * This is declared after dimLabRelStatusIdList, so that list already exists when the
     * constructor runs. Moving this line above that field would make the constructor's add calls
     * hit a null list.
     */
    private static CheckPermissionHelper checkPermissionHelper = new CheckPermissionHelper();
    public static CheckPermissionHelper getInstance(){
        return checkPermissionHelper;
    }

    /**
     * 根据申请档案获取候选人并校验权限
     * @return 权限校验结果json,
     * 页面不匹配或按钮不为“储备到人才库”时为null
     */
    public String getCandidateIdsFromAppFile(List<Long> appFileIds, String btnNum, String pageNumber){
        // messageEntityList and candidateIds are filled in step, so each message entity's id
        // matches the candidate id at the same position, duplicates included.
        List<TalentPoolMessageEntity> messageEntityList = new ArrayList<>(appFileIds.size());
        List<Long> candidateIds = new ArrayList<>(appFileIds.size());
        // The collection is fetched before the page check, so it is queried even for pages that
        // end up returning null.
        DynamicObjectCollection dtCollection = TalentPoolFunHelper.getAppFileDtCollection(appFileIds, pageNumber);
        // On the three application-file view pages each row reaches the candidate through the
        // stdrsm.id path and carries the name in "name". On the unallocated page the row holds
        // stdrsm directly and uses "fullname".
        if (HRStringUtils.equals("tsirm_appfile_viewm", pageNumber)
                || HRStringUtils.equals("tsirm_appfile_viewc", pageNumber)
                || HRStringUtils.equals("tsirm_appfile_view", pageNumber)){
            for (DynamicObject dt : dtCollection){
                TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
                messageEntity.setCommonName(dt.getString("name"));
                messageEntity.setCommonNumber(dt.getString("number"));
                messageEntity.setCommonId(dt.getLong("stdrsm.id"));
                messageEntityList.add(messageEntity);
                candidateIds.add(dt.getLong("stdrsm.id"));
            }
        } else if (HRStringUtils.equals("tsirm_rsm_unallocated", pageNumber)){
            // 待分配人才
            for (DynamicObject dt : dtCollection){
                TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
                messageEntity.setCommonName(dt.getString("fullname"));
                messageEntity.setCommonNumber(dt.getString("number"));
                messageEntity.setCommonId(dt.getLong("stdrsm"));
                messageEntityList.add(messageEntity);
                candidateIds.add(dt.getLong("stdrsm"));
            }
        } else {
            // An unrecognized page returns null without looking at btnNum.
            return null;
        }
        // Only the savetalent button is checked here. Every other button returns null even for a
        // supported page, and the result is always checked against the tsirm_stdrsm scenario.
        if (HRStringUtils.equals("savetalent", btnNum)){
            String btnName = ResManager.loadKDString("\u50a8\u5907\u5230\u4eba\u624d\u5e93", "CheckPermissionHelper_15",
                    "tsc-tsirm-business", new Object[0]);
            return SerializationUtils.toJsonString(checkPermission(candidateIds, btnName, btnNum, messageEntityList, "tsirm_stdrsm"));
        } else {
            return null;
        }
    }

    /**
     * 校验业务场景中选中的候选人是否有权限执行功能
     * @param candidateIds 选中的候选人id集合
     * @param btnName 按钮名称
     * @param btnNum 按钮编码
     * @param messageEntityList 候选人名称, 编码, id集合
     * @param pageNumber 业务场景单据标识
     * @return  TalentPoolFallMessage
     */
    public TalentPoolFallMessage checkPermission(List<Long> candidateIds, String btnName, String btnNum,
                                                 List<TalentPoolMessageEntity> messageEntityList,
                                                 String pageNumber){
        // A blank pageNumber falls back to tsirm_stdrsm for the action check. The view check
        // always uses tsirm_stdrsm, whatever page is passed.
        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
        if (HRStringUtils.isEmpty(pageNumber)){
            pageNumber = "tsirm_stdrsm";
        }
        // 已删除候选人id
        List<Long> delStdRsmIds = StdRsmServiceHelper.getDelStdRsmId(candidateIds);
        // 黑名单候选人id
        List<Long> blackListStdRsmIds = StdRsmServiceHelper.getBlackListStdRsmId(candidateIds);
        // 无操作的候选人delStdRsmIds, blackListStdRsmIds
        List<Long> statusList = delStdRsmIds.parallelStream().collect(Collectors.toList());
        // statusList is a new list collected from delStdRsmIds, so adding the blacklisted ids here
        // leaves delStdRsmIds untouched for the message builders below.
        statusList.addAll(blackListStdRsmIds);
        // 当前有查看权限的id
        List<Long> seeCandidateIds = getCurTalentAuth(NOTBTNKEY, candidateIds, "tsirm_stdrsm");
        // 当前有功能权限的候选人
        List<Long> checkButtonIds = getCurTalentAuth(btnNum, candidateIds, pageNumber);
        // 求交集 白名单已删除黑名单
        List<Long> intersection = seeCandidateIds.stream().filter(item -> checkButtonIds.contains(item)).collect(Collectors.toList());
        // Deleted and blacklisted candidates are removed even when the user has both permissions
        // for them, so they never count as permitted.
        intersection.removeAll(statusList);
        // 数据去重
        List<Long> listWithoutDuplicates = intersection.stream().distinct().collect(Collectors.toList());
        // selectPerTotal counts selected rows, duplicates included, while listWithoutDuplicates
        // holds distinct permitted ids. The loop below raises the permitted count to match rows.
        int selectPerTotal = candidateIds.size();
        // 存在一个人对应的多个分录, 总权限识别数据与多个该id的分录都要算上
        int candidateWithPermIdSize = listWithoutDuplicates.size();
        // For each permitted id, the first matching row only sets countNumber, and each further
        // matching row adds one. Example: candidateIds [5, 5, 7] with only 5 permitted gives 1 + 1
        // = 2. That is below the 3 selected rows, so the check fails.
        int countNumber = 0;
        for (Long candidateWithPermId : listWithoutDuplicates){
            for (Long candidateId : candidateIds){
                if (!candidateWithPermId.equals(candidateId)){
                    continue;
                }
                if (countNumber == 0){
                    countNumber += 1;
                    continue;
                }
                candidateWithPermIdSize += 1;
            }
            countNumber = 0;
        }
        List<Long> operaDataList = new ArrayList<>(candidateIds.size());
        operaDataList.addAll(candidateIds);
        List<Long> operaBtnList = new ArrayList<>(candidateIds.size());
        operaBtnList.addAll(candidateIds);
        // operaDataList keeps the selected ids without view permission and operaBtnList those
        // without action permission. Deleted or blacklisted ids that still pass both checks appear
        // in neither list and are reported through their own lists.
        if (selectPerTotal > candidateWithPermIdSize){
            operaDataList.removeAll(seeCandidateIds);
            operaBtnList.removeAll(checkButtonIds);
            // 选中一条记录场景
            if (selectPerTotal == 1 && candidateWithPermIdSize == 0) {
                // Reached only when exactly one row is selected and none passes. It reads the name
                // from messageEntityList.get(0), so that list must not be empty here.
                String errorMag = structureOneErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, btnName, messageEntityList.get(0).getCommonName());
                talentPoolFallMessage.setTitleMsg(errorMag);
                // 信息提示
                talentPoolFallMessage.setErrorMsgNum(1);
            } else if (selectPerTotal != 1 && candidateWithPermIdSize == 0) {
                // 选中多条记录场景, 提示语言变化
                String titleMsg = String.format(ResManager.loadKDString("\u5171%s\u4f4d\u5019\u9009\u4eba\u53d1\u8d77%s\u7533\u8bf7\uff0c\u5176\u4e2d%s\u4f4d\u62e5\u6709\u64cd\u4f5c\u6743\u9650\uff0c%s\u4f4d\u65e0\u64cd\u4f5c\u6743\u9650\u3002",
                        "CheckPermissionHelper_8", "tsc-tsirm-business", new Object[0]),
                        selectPerTotal, btnName, candidateWithPermIdSize, selectPerTotal - candidateWithPermIdSize);
                String errorMag = structureErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
                talentPoolFallMessage.setTitleMsg(titleMsg);
                talentPoolFallMessage.setErrorMsgTotal(errorMag);
                // 信息提示
                talentPoolFallMessage.setErrorMsgNum(2);
            } else {
                // 提示语言不同
                String titleMsg = String.format(ResManager.loadKDString("\u5171%s\u4f4d\u5019\u9009\u4eba\u53d1\u8d77%s\u7533\u8bf7\uff0c\u5176\u4e2d%s\u4f4d\u6709\u64cd\u4f5c\u6743\u9650\uff0c%s\u4f4d\u65e0\u64cd\u4f5c\u6743\u9650\u3002\u662f\u5426\u7ee7\u7eed\u6267\u884c\u6709\u6743\u9650\u6570\u636e\u7684\u64cd\u4f5c\uff1f",
                        "CheckPermissionHelper_9", "tsc-tsirm-business", new Object[0]),
                        selectPerTotal, btnName, candidateWithPermIdSize, selectPerTotal - candidateWithPermIdSize);
                String errorMag = structureErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
                talentPoolFallMessage.setTitleMsg(titleMsg);
                talentPoolFallMessage.setErrorMsgTotal(errorMag);
                // 信息提示
                talentPoolFallMessage.setErrorMsgNum(2);
            }
            // Both failure messages use ErrorMsgNum 2. The last branch applies when some rows
            // pass, and its title asks whether to continue with the permitted ones.
            talentPoolFallMessage.setFlag(false);
        } else {
            // The flag is true only when every selected row, duplicates counted, passed both
            // checks and is neither deleted nor blacklisted.
            talentPoolFallMessage.setFlag(true);
        }
        // The distinct permitted ids are returned on success and on failure, so a caller can go
        // ahead with the permitted subset.
        talentPoolFallMessage.setCandidateIds(listWithoutDuplicates);
        return talentPoolFallMessage;
    }

    /**
     * 检查特殊权限,场景黑名单
     * @param candidateIds 选中的候选人id集合
     * @param permissionItem 权限项
     * @return  boolean
     */
    public boolean checkSpecialPermission(List<Long> candidateIds, String permissionItem){
        // Without any org holding the view item for tsirm_stdrsm, the check fails before any
        // candidate is queried.
        if (!checkTstpmPermission()){
            // 人才库身份权限
            return false;
        }
        // 选中的候选人中是否有黑名单的人员
        List<Long> blackCandiDateDts = TalentListDaoHelper.getInstance().getBlackCandiDateDts(candidateIds);
        // If any selected candidate is blacklisted, the user needs both the blacklist view item
        // and the given item for tsirm_stdrsm. Those candidates are then removed from the caller's
        // candidateIds list in place, so the list must be mutable.
        if (blackCandiDateDts.size() > 0){
            if (!checkBlackListPermission("47150e89000000ac")
                    || !checkTstpmPermission(permissionItem)){
                return false;
            }
        }
        // 含有黑名单的时候需要去除
        candidateIds.removeAll(blackCandiDateDts);
        // 当前有查看权限的id
        List<Long> seeCandidateIds = getCurTalentAuth(NOTBTNKEY, candidateIds, "tsirm_stdrsm");
        // Pools here come from selectSpePermTalentPool, which uses one combined org-or-personal
        // query and adds no preset pool ids.
        DynamicObject[] talentPool = selectSpePermTalentPool("tsirm_stdrsm", permissionItem);
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool){
            talentIds.add(talentDynObj.getLong("id"));
        }
        // 当前有功能权限的候选人
        List<Long> checkButtonIds = TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
        // 求交集
        List<Long> intersection = seeCandidateIds.stream().filter(item -> checkButtonIds.contains(item)).collect(Collectors.toList());
        // 数据去重
        List<Long> listWithoutDuplicates = intersection.stream().distinct().collect(Collectors.toList());
        // True only when every remaining candidate is both viewable and reserved in a pool with
        // the item. Duplicate ids in candidateIds make the sizes differ and give false. If all
        // candidates were blacklisted and removed, both sizes are 0 and the result is true.
        if (candidateIds.size() == listWithoutDuplicates.size()){
            return true;
        }
        return false;
    }

    /**
     * 获取当前用户具备查看候选人权限的标准简历的id集合,按人才库权限判定,非直接权限
     * @return 人才有功能权限的id集合
     */
    public List<Long> getCurTalentAuthStdInfo(){
        // With no view-item org for tsirm_stdrsm, an empty mutable list is returned and no pool
        // query runs.
        if (!getInstance().checkTstpmPermission()) {
            return new ArrayList<>(0);
        }
        // Only pools where the user holds the view item, plus shared pools, are used. Candidates
        // are found through their tsirm_reservere records in those pools.
        DynamicObject[] talentPoolArrays = selectPermTalentPool("tsirm_stdrsm", "47150e89000000ac");
        List<Long> talentIds = new ArrayList<>(talentPoolArrays.length);
        for (DynamicObject talentDt : talentPoolArrays){
            talentIds.add(talentDt.getLong("id"));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter talentPoolFilter = new QFilter("talentpool","in",talentIds);
        DynamicObject[] reserveDts = serviceHelper.query("stdrsm",talentPoolFilter.toArray());
        // The stdrsm field of every reserve record is passed through
        // TalentListFunService.queryNotRepeated and copied into a new list.
        List<Long> candidateIds = new ArrayList<>(TalentListFunService.queryNotRepeated(reserveDts));
        return candidateIds;
    }

    /**
     * 是否有具体候选人的查看权限
     * @param candidateId 候选人id
     * @return boolean
     */
    public boolean isCurTalentAuth(long candidateId){
        // The check order is: the view-identity check first, then the blacklist or deleted
        // shortcut, then the pool and reserve lookup.
        boolean flag = false;
        if (!getInstance().checkTstpmPermission()) {
            return flag;
        }
        // If the candidate is blacklisted or deleted, this returns true without checking any pool.
        if (getInstance().checkDelBlackPermission(Collections.singletonList(candidateId))) {
            return true;
        }

        // Matching is done on the mid of the standard resume, so a reserve record whose stdrsm
        // shares that mid counts, even if its id differs from candidateId.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(candidateId);
        long stdRsmMid = stdRsmDy.getLong("mid");
        DynamicObject[] talentPool = selectPermTalentPool("tsirm_stdrsm", "47150e89000000ac");
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool){
            talentIds.add(talentDynObj.getLong("id"));
        }
        // The result is true when at least one tsirm_reservere record links a permitted pool to a
        // resume with this mid.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter qFilter = new QFilter("talentpool","in",talentIds);
        qFilter.and(new QFilter("stdrsm.mid","=",stdRsmMid));
        DynamicObject[] dynObjTalent = serviceHelper.query("id,talentpool,stdrsm",qFilter.toArray());
        if (dynObjTalent.length > 0){
            flag = true;
        }
        return flag;
    }

    /**
     * 获取标准简历id集合
     * @param key 按钮的唯一标识
     * @return 简历id集合
     */
    public List<Long> getCurTalentAuth(String key, List<Long> candidateIds, String pageNumber){
        String permissionItem = null;
        // A switch on a null String throws NullPointerException, so key must not be null. Unknown
        // keys leave permissionItem null.
        switch (key) {
            case NOTBTNKEY :
                permissionItem = "47150e89000000ac";
                break;
            case "savetalent" :
                permissionItem = "1Y+/5TTR4HPX";
                break;
            case "removetalent" :
                permissionItem = "2/57Q834RUB4";
                break;
            case "selectposition" :
                permissionItem = "2/4ZMYAJR1GH";
                break;
            case "addtracerecord" :
                permissionItem = "1UKQKCGX7UV3";
                break;
            case "btn_sendntfc" :
                permissionItem = "1Y+03Y/OK4K0";
                break;
            case "btn_invite" :
                permissionItem = "1Y+0ACF2W3XV";
                break;
            case "btn_invitedelivery" :
                permissionItem = "204TNERWL+P+";
                break;
            case "btn_share" :
                permissionItem = "204TP06IUA1P";
                break;
            case "btn_add_blacklist" :
                permissionItem = "2=R5=D+CONPU";
                break;
            default:
                break;
        }
        // 当前业务场景具备该权限项的人才库
        DynamicObject[] talentPool = selectPermTalentPool(pageNumber, permissionItem);
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool){
            talentIds.add(talentDynObj.getLong("id"));
        }
        // 查询具备权限的标准简历id
        List<Long> stdSups = TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
        // The resulting ids are candidateIds that are reserved in at least one of the pools found
        // for pageNumber and the mapped item.
        return stdSups;
    }

    /**
     * Pools granted through orgs, personal pools and preset pools are merged with pools shared to
     * the user. The shared list is not deduplicated, so a pool may appear twice before
     * judgeSecurityAndDese.
     */
    public DynamicObject[] selectPermTalentPool(String pageNumber, String permissionItem){
        // 有权限的人才库
        DynamicObject[] comPerDynObj = selectComPerTalentPool(pageNumber, permissionItem);
        // 共享人才库
        DynamicObject[] shareDynObj = getShareTalentPool();
        // ArrayUtils.addAll puts the granted pools first and the shared pools after them, in their
        // shartime-descending order.
        DynamicObject[] dynamicObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
        // 人才库权限与脱敏处理
        DynamicObject[] dynObj = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
        return dynObj;
    }

    /**
     * This matches selectPermTalentPool, except the granted pools come from
     * selectSpeComPerTalentPool.
     */
    public DynamicObject[] selectSpePermTalentPool(String pageNumber, String permissionItem){
        // 有权限的人才库
        DynamicObject[] comPerDynObj = selectSpeComPerTalentPool(pageNumber, permissionItem);
        // 共享人才库
        DynamicObject[] shareDynObj = getShareTalentPool();
        DynamicObject[] dynamicObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
        // 人才库权限与脱敏处理
        DynamicObject[] dynObj = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
        return dynObj;
    }


    /**
     * 查询当前业务场景当前用户具备权限的人才库
     * @param pageNumber 页面编码
     * @param permissionItem 权限项id
     * @return 人才库DynamicObject集合
     */
    public DynamicObject[] selectComPerTalentPool(String pageNumber, String permissionItem){
        // The right side of the pair holds the org ids where the user has permissionItem on
        // pageNumber. Pools owned by those orgs form the common set.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber,permissionItem);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_talentpoolmgt");
        String selectProperties = "id,number,name,parent,seclevel.index,createtime";
        QFilter commonFilter = new QFilter("org", "in", pair.getRight());
        DynamicObject[] commonDys = helper.query(new QFilter[]{commonFilter});
        Set<Object> commonSet = Arrays.stream(commonDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
        // Type B pools created by the current user are added no matter what org they belong to.
        QFilter perFilter = new QFilter("pooltype", "=", "B");
        perFilter.and("creator", "=", TSCRequestContext.getUserId());
        DynamicObject[] perDys = helper.query(new QFilter[]{perFilter});
        Set<Object> perSet = Arrays.stream(perDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
        // The union drops ids found by both queries. The four fixed ids are then appended without
        // a duplicate check, so one already in the union is listed twice, but the later id IN
        // query returns each pool once.
        Sets.SetView<Object> set = Sets.union(perSet,commonSet);
        List<Long> list = Lists.newArrayListWithCapacity(set.size());
        set.forEach(obj -> list.add((Long) obj));
        // 预置人才库id
        list.addAll(Arrays.asList(1010L,1020L,1030L,1040L));
        // The ids are queried in chunks of at most 1000, and the results are concatenated before
        // sorting.
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(list, 1000);
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(list.size());
        lists.forEach(ids ->{
            QFilter resultFilter = new QFilter("id", "in", ids);
            DynamicObject[] array = helper.queryOriginalArray(selectProperties, new QFilter[]{resultFilter});
            result.addAll(Arrays.asList(array));
        });
        // Pools are returned sorted by createtime, oldest first.
        DynamicObject[] objects = result.stream()
                .sorted(Comparator.comparing(dy -> dy.getDate("createtime")))
                .toArray(DynamicObject[]::new);
        return objects;
    }

    /**
     * Runs one query for pools owned by a permitted org or of type B created by the user, ordered
     * by createtime through the query's order argument. It does not add the four preset ids that
     * selectComPerTalentPool adds.
     */
    public DynamicObject[] selectSpeComPerTalentPool(String pageNumber, String permissionItem){
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber,permissionItem);
        HRBaseServiceHelper talentPool = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        QFilter qFilter = new QFilter("org", "in", pair.getRight());
        QFilter perFilter = new QFilter("pooltype", "=", "B");
        perFilter.and("creator", "=", TSCRequestContext.getUserId());
        // perFilter is OR-ed onto the org filter, so a personal pool qualifies even when its org
        // is not permitted.
        qFilter.or(perFilter);
        String selectProperties = "id,number,name,parent,seclevel.index";
        return talentPool.queryOriginalArray(selectProperties,new QFilter[]{qFilter},"createtime");
    }

    /**
     * 不包含去重处理
     * @return 人才库dy
     */
    public DynamicObject[] getShareTalentPool(){
        // Reads the current user's share records, newest first. Records with an empty talentpool
        // reference are dropped, and the referenced pool objects are returned.
        QFilter qFilter = new QFilter("user","=", TSCRequestContext.getUserId());
        HRBaseServiceHelper hrBaseServiceHelperShare = new HRBaseServiceHelper("tsirm_sharer");
        DynamicObject[] shareTalent = hrBaseServiceHelperShare.query("talentpool", qFilter.toArray(), "shartime desc");
        return Arrays.stream(shareTalent).filter(dy -> Objects.nonNull(dy.get("talentpool")))
                .map(dy -> dy.getDynamicObject("talentpool"))
                .toArray(DynamicObject[]::new);
    }

    /**
     * 按钮权限总是包含人才库权限, 因此此处直接查按钮的权限的人才库
     * @param talentId 人才库id
     * @param permItemConst 权限项常量
     * @return 是否具备所选按钮的权限
     */
    public boolean hasOperateAuth(long talentId, String permItemConst) {
        // Only org, personal and preset pools are checked. Shared pools are not included, unlike
        // hasOperateAuthForList.
        DynamicObject[] comPerDynObj = selectComPerTalentPool("tsirm_stdrsm", permItemConst);
        for (DynamicObject dynObj : comPerDynObj) {
            if (dynObj.getLong("id") == talentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否具备所选人才库的权限
     * @param talentPoolIds 人才库id集合
     * @param permItemConst 权限项常量
     * @return 有权限与无权限的人才库id
     */
    public TalentPoolPermEntity hasOperateAuthForList(List<Long> talentPoolIds, String permItemConst){
        // The pool set is built as in selectPermTalentPool for tsirm_stdrsm: granted pools plus
        // shared pools, passed through judgeSecurityAndDese.
        DynamicObject[] comPerDynObj = selectComPerTalentPool("tsirm_stdrsm", permItemConst);
        // 共享人才库
        DynamicObject[] shareDynObj = getShareTalentPool();
        DynamicObject[] dynamicAllObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
        // 人才库权限与脱敏处理
        DynamicObject[] dynamicObjects = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicAllObjects);
        List<Long> talentPoolIdsWithPerm = new ArrayList<>(dynamicObjects.length);
        TalentPoolPermEntity talentPoolPermEntity = new TalentPoolPermEntity();
        talentPoolPermEntity.setFlag(true);
        // Permitted ids are removed from the caller's talentPoolIds through the iterator, so that
        // list must be mutable. Afterwards it holds only the ids without permission.
        Iterator<Long> talentPoolIdsIterator = talentPoolIds.iterator();
        while (talentPoolIdsIterator.hasNext()){
            Long talentPoolId = talentPoolIdsIterator.next();
            for (DynamicObject dynObj : dynamicObjects) {
                if (dynObj.getLong("id") == talentPoolId) {
                    talentPoolIdsWithPerm.add(talentPoolId);
                    // The break stops after the first matching pool, so duplicate pool objects do
                    // not add the same id twice. Duplicate ids in the input are each matched and
                    // added again.
                    talentPoolIdsIterator.remove();
                    break;
                }
            }
        }
        // 无权限的人才库
        if (!talentPoolIds.isEmpty()){
            // The same talentPoolIds list object is stored as the ids without permission. The flag
            // stays true only when every requested id was found.
            talentPoolPermEntity.setFlag(false);
            talentPoolPermEntity.setIdsWithoutPerm(talentPoolIds);
        }
        // 有权限的人才库
        talentPoolPermEntity.setIdsWithPerm(talentPoolIdsWithPerm);
        return talentPoolPermEntity;
    }

    /**
     * 无权限的信息
     * @param operaDataList 无查看候选人权限的候选人
     * @param operaBtnList 无功能权限的候选人
     * @param delStdRsmIds 已删除的候选人
     * @param blackListStdRsmIds 黑名单的候选人
     * @param btnName 功能名称
     * @param name 候选人姓名
     * @return  String
     */
    public String structureOneErrorMag(List<Long> operaDataList, List<Long> operaBtnList, List<Long> delStdRsmIds,
                                       List<Long> blackListStdRsmIds, String btnName, String name){
        // Causes are checked in a fixed order: deleted, then blacklisted, then missing both
        // permissions, then missing view only, and otherwise missing the action only. A deleted
        // candidate is reported as changed data even when permissions are also missing.
        StringBuilder compStrBu = new StringBuilder();
        if (!delStdRsmIds.isEmpty()){
            compStrBu.append(TSCBaseKDString.dataChangedTip());
            return compStrBu.toString();
        } else if (!blackListStdRsmIds.isEmpty()){
            compStrBu.append(ResManager.loadKDString("{0}\u5df2\u88ab\u52a0\u5165\u9ed1\u540d\u5355\uff0c\u65e0\u6cd5\u6267\u884c\"{1}\"",
                    "CheckPermissionHelper_13", "tsc-tsirm-business", new Object[]{name, btnName}));
            return compStrBu.toString();
        } else if (!operaDataList.isEmpty() && !operaBtnList.isEmpty()){
            return ResManager.loadKDString("\u60a8\u6ca1\u6709\"\u67e5\u770b\u5019\u9009\u4eba\"\u548c\"{0}\"\u7684\u6743\u9650\u3002",
                    "CheckPermissionHelper_0", "tsc-tsirm-business", new Object[]{btnName});
        } else if (!operaDataList.isEmpty()){
            return ResManager.loadKDString("\u60a8\u6ca1\u6709\"\u67e5\u770b\u5019\u9009\u4eba\"\u7684\u6743\u9650\u3002",
                    "CheckPermissionHelper_1", "tsc-tsirm-business", new Object[0]);
        } else {
            return ResManager.loadKDString("\u60a8\u6ca1\u6709\"{0}\"\u7684\u6743\u9650\u3002", "CheckPermissionHelper_2",
                    "tsc-tsirm-business", new Object[]{btnName});
        }
    }

    /**
     * 不具备权限的提示词
     * @param operaDataList 无查看候选人权限的候选人
     * @param operaBtnList 无功能权限的候选人
     * @param delStdRsmIds 已删除的候选人
     * @param blackListStdRsmIds 黑名单的候选人
     * @param btnName 功能名称
     * @return  String
     */
    public String structureErrorMag(List<Long> operaDataList, List<Long> operaBtnList, List<Long> delStdRsmIds,
            List<Long> blackListStdRsmIds, List<TalentPoolMessageEntity> messageEntityList, String btnName) {
        // Each of the four sections is built only when its id list is non-empty. Names are looked
        // up in messageEntityList, so ids without a matching entity add no name.
        StringBuilder operaDataStrBu = new StringBuilder();
        StringBuilder operaBtnStrBu = new StringBuilder();
        StringBuilder delStrBu = new StringBuilder();
        StringBuilder blackListStrBu = new StringBuilder();

        if (!operaDataList.isEmpty()) {
            StringBuilder operaDataStrBuName = new StringBuilder();
            joinNoPermissionInfo(operaDataStrBuName, operaDataList, messageEntityList);
            operaDataStrBu.append(ResManager.loadKDString("{0}\u60a8\u6ca1\u6709\"\u67e5\u770b\u5019\u9009\u4eba\"\u6743\u9650\u7684\u540d\u5355\uff1a{1}{2}",
                    "CheckPermissionHelper_4", "tsc-tsirm-business",
                    new Object[]{"\n", "\n", operaDataStrBuName.toString()}));
        }
        if (!operaBtnList.isEmpty()) {
            StringBuilder operaBtnStrBuName = new StringBuilder();
            joinNoPermissionInfo(operaBtnStrBuName, operaBtnList, messageEntityList);
            operaBtnStrBu.append(ResManager.loadKDString("{0}\u60a8\u6ca1\u6709\"{1}\"\u6743\u9650\u7684\u540d\u5355\uff1a{2} {3}",
                    "CheckPermissionHelper_5", "tsc-tsirm-business",
                    new Object[]{"\n", btnName, "\n", operaBtnStrBuName.toString()}));
        }
        if (!delStdRsmIds.isEmpty()) {
            StringBuilder delStrBuName = new StringBuilder();
            joinNoPermissionInfo(delStrBuName, delStdRsmIds, messageEntityList);
            delStrBu.append(ResManager.loadKDString("{0}\u60a8\u65e0\u6cd5\u64cd\u4f5c\uff0c\u5019\u9009\u4eba\u5df2\u5220\u9664\uff1a{1}{2}",
                    "CheckPermissionHelper_6", "tsc-tsirm-business", new Object[]{"\n", "\n", delStrBuName.toString()}));
        }
        if (!blackListStdRsmIds.isEmpty()) {
            StringBuilder blackListStrBuName = new StringBuilder();
            joinNoPermissionInfo(blackListStrBuName, blackListStdRsmIds, messageEntityList);
            blackListStrBu.append(ResManager.loadKDString("{0}\u60a8\u65e0\u6cd5\u64cd\u4f5c\uff0c\u5019\u9009\u4eba\u5df2\u5728\u9ed1\u540d\u5355\uff1a{1}{2}",
                    "CheckPermissionHelper_7", "tsc-tsirm-business",
                    new Object[]{"\n", "\n", blackListStrBuName.toString()}));
        }
        // 无权限信息
        String errorMag = ResManager.loadKDString("\u65e0\u64cd\u4f5c\u6743\u9650\u8be6\u60c5{0}",
                "CheckPermissionHelper_14", "tsc-tsirm-business", new Object[]{"\n"});
        // deleteCharAt drops the last character of each section. Each template ends with the name
        // list, so this removes the trailing separator appended by joinNoPermissionInfo.
        if (HRStringUtils.isNotEmpty(operaDataStrBu.toString())) {
            String operaDataStr = operaDataStrBu.deleteCharAt(operaDataStrBu.length() - 1).toString();
            errorMag += operaDataStr;
        }
        if (HRStringUtils.isNotEmpty(operaBtnStrBu.toString())) {
            String operaBtnStr = operaBtnStrBu.deleteCharAt(operaBtnStrBu.length() - 1).toString();
            errorMag += operaBtnStr;
        }
        if (HRStringUtils.isNotEmpty(delStrBu.toString())) {
            String delStr = delStrBu.deleteCharAt(delStrBu.length() - 1).toString();
            errorMag += delStr;
        }
        if (HRStringUtils.isNotEmpty(blackListStrBu.toString())) {
            String blackListStr = blackListStrBu.deleteCharAt(blackListStrBu.length() - 1).toString();
            errorMag += blackListStr;
        }
        return errorMag;
    }

    /**
     * 是否具备人才库查看权限
     * @return  boolean
     */
    public boolean checkTstpmPermission(){
        // The user has talent-pool identity when at least one org grants the view item on
        // tsirm_stdrsm.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_stdrsm",
                "47150e89000000ac");
        if (!pair.getRight().isEmpty()){
            // 人才库身份权限
            return true;
        }
        return false;
    }

    /**
     * 是否具备指定权限项的人才库权限
     * @param permItem 权限项id
     * @return  boolean
     */
    public boolean checkTstpmPermission(String permItem){
        // Same org-list test as above, for a caller-supplied item on tsirm_stdrsm.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_stdrsm", permItem);
        if (pair.getRight().size() > 0){
            // 人才库身份权限
            return true;
        }
        return false;
    }

    /**
     * 黑名单权限
     * @param permItem 权限项id
     * @return  boolean
     */
    public boolean checkBlackListPermission(String permItem){
        // Same org-list test, against the tsirm_blacklist scenario instead of tsirm_stdrsm.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_blacklist", permItem);
        if (pair.getRight().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * 候选人中是否存在黑名单或已删除的数据
     * @return  boolean
     */
    public boolean checkDelBlackPermission(List<Long> candiDateIds){
        // A null or empty result from the DAO means no listed candidate is blacklisted or deleted.
        DynamicObject[] blackDelCandiDateDts = TalentListDaoHelper.getInstance().getBlackDelCandiDateDts(candiDateIds);
        if (blackDelCandiDateDts != null && blackDelCandiDateDts.length > 0){
            return true;
        }
        return false;
    }

    /**
     * A form-specific variant. Unlike the two-argument version, it adds no personal pools or
     * preset id list and also selects level.
     */
    public DynamicObject[] selectComPerTalentPool(String pageNumber, String permissionItem, String formId){
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber,permissionItem);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_talentpoolmgt");
        String selectProperties = "id,number,name,parent,seclevel.index,createtime,level";
        QFilter commonFilter = new QFilter("org", "in", pair.getRight());
        // On tsirm_stdrsm_onjob, a type A condition and two specific pool ids are chained onto the
        // org filter. Other forms use type B with a different pair of ids.
        if("tsirm_stdrsm_onjob".equals(formId)){
            commonFilter.and(new QFilter("pooltype", "=", "A"));
            commonFilter.or(new QFilter("id", "=", 1020L));
            commonFilter.or(new QFilter("id", "=", TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED));
        } else {
            commonFilter.and(new QFilter("pooltype", "=", "B"));
            commonFilter.or(new QFilter("id", "=", 1030L));
            commonFilter.or(new QFilter("id", "=", TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        }
        // Ids from the filtered query are reloaded in chunks of at most 1000 with the listed
        // properties, then sorted by createtime, oldest first.
        DynamicObject[] commonDys = helper.query(new QFilter[]{commonFilter});
        Set<Object> commonSet = Arrays.stream(commonDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
        List<Long> list = Lists.newArrayListWithCapacity(commonSet.size());
        commonSet.forEach(obj -> list.add((Long) obj));
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(list, 1000);
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(list.size());
        lists.forEach(ids ->{
            QFilter resultFilter = new QFilter("id", "in", ids);
            DynamicObject[] array = helper.queryOriginalArray(selectProperties, new QFilter[]{resultFilter});
            result.addAll(Arrays.asList(array));
        });
        DynamicObject[] objects = result.stream()
                .sorted(Comparator.comparing(dy -> dy.getDate("createtime")))
                .toArray(DynamicObject[]::new);
        return objects;
    }

    /**
     * The outer loop runs over messageEntityList, so names appear in message-entity order. Each
     * entity whose id is in idList appends "name(number)" followed by a separator, which
     * structureErrorMag trims at the end.
     */
    private void joinNoPermissionInfo(StringBuilder strBuilder, List<Long> idList, List<TalentPoolMessageEntity> messageEntityList) {
        for (TalentPoolMessageEntity messageEntity : messageEntityList) {
            for (Long operaDataId: idList) {
                // getCommonId is compared with equals, so an entity with a null id throws here.
                if (messageEntity.getCommonId().equals(operaDataId)) {
                    strBuilder.append(messageEntity.getCommonName());
                    strBuilder.append('(');
                    strBuilder.append(messageEntity.getCommonNumber());
                    strBuilder.append(')');
                    strBuilder.append('、');
                    break;
                }
            }
        }
    }

    /**
     * 批量校验人才库权限
     *
     * @param talentPoolIdList 人才库ID列表
     * @param formId           场景标识
     * @return 批量校验结果
     */
    public Map<Long, Boolean> checkTalentPoolPerm(List<Long> talentPoolIdList, String formId) {
        // Every requested pool id maps to TRUE if it is among the pools where the user holds the
        // view item on formId, and to FALSE otherwise.
        Map<Long, Boolean> resultMap = new HashMap<>(16);

        // 获取用户拥有权限的人才库集合
        DynamicObject[] perTalentPools = selectComPerTalentPool(formId, "47150e89000000ac");
        // 用户拥有权限的人才库ID
        if (ObjectUtils.isNotEmpty(perTalentPools) && ObjectUtils.isNotEmpty(talentPoolIdList)) {
            // This block is skipped when either the permitted pools or the requested ids are
            // empty. In that case the map is empty, not filled with FALSE values.
            List<Long> perTalentPoolIdList = Arrays.stream(perTalentPools)
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            // 校验结果
            for (Long talentPoolId : talentPoolIdList) {
                if (perTalentPoolIdList.contains(talentPoolId)) {
                    resultMap.put(talentPoolId, Boolean.TRUE);
                } else {
                    resultMap.put(talentPoolId, Boolean.FALSE);
                }
            }
        }

        // Duplicate requested ids collapse into one map entry.
        return resultMap;
    }
}
