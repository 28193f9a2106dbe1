/*
 * Generates test candidates for one position from existing employees. run first maps enabled user
 * accounts to employees, either for the given employee ids or for recent employees that have no
 * standard resume yet. It then walks every mapping in each of number passes. For each mapping it
 * creates operation-manage data, builds and saves an account relation and an employee resume whose
 * id is copied into the relation, and submits a generated application resume against the position.
 * currentTimeMillis must be set before getAppResumeBo runs, because it stamps every generated
 * name.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsirm.business.domain.operationmanage.CreateOperationManageService;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.common.enums.RsmTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * Runnable so it can be handed to an executor; instance fields hold the inputs and the per-run
 * stamp, while the helpers, dates and position type record are static and shared by all instances.
 */
public class GenerateCandidateJob implements Runnable {

    private static final Log logger = LogFactory.getLog(GenerateCandidateJob.class);
    private static HRBaseServiceHelper EMPCVREL_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcvrel");
    private static HRBaseServiceHelper EMPCV_SERVICEHELPER = new HRBaseServiceHelper("tsirm_empcv");
    private int number;
    private String positionIdStr;
    /**
     * Fixed birthday for every generated resume; the age 27 set in getAppResumeBo is a separate
     * constant, not derived from this date.
     */
    private static Date birthDay = ResumeUtil.getSpecifyDate(1996,11,11);
    /**
     * Start and end dates shared by the education and position experience entries of every
     * generated resume.
     */
    private static Date startDate = ResumeUtil.getSpecifyDate(2010,1,1);
    private static Date endDate = ResumeUtil.getSpecifyDate(2011,02,01);
    /**
     * Set once at the start of run and used in every generated full name, so all resumes of one
     * run share the same prefix and differ only by pass index.
     */
    private long currentTimeMillis;

    private HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tsirm_srrsm");
    private HRBaseServiceHelper rsmEduHelper = new HRBaseServiceHelper("tsirm_srrsmeduexp");
    private HRBaseServiceHelper rsmPosOrgRelHelper = new HRBaseServiceHelper("tsirm_srrsmposorgrel");

    /**
     * Loaded once when the class is initialised and reused as the position type of every
     * experience entry.
     */
    private static DynamicObject posTypeDy = HRBaseServiceHelper.create("hbss_postype").loadSingle(1010L);


    /**
     * Optional; when null or empty, run selects employees itself instead of using this list.
     */
    private List<Long> employeeIds;
    public GenerateCandidateJob(int number, String positionIdStr) {
        this.number = number;
        this.positionIdStr = positionIdStr;
    }

    public GenerateCandidateJob(int number, String positionIdStr,List<Long> employeeIds) {
        this.number = number;
        this.positionIdStr = positionIdStr;
        this.employeeIds = employeeIds;
    }


    @Override
    public void run() {
        logger.info("GenerateCandidateJob start run ");
        // A non-numeric positionIdStr throws here, before any data is written.
        long positionId = Long.parseLong(positionIdStr);

        DynamicObject positionDy = PositionMService.queryOneByPositionId(positionId);

        Map<Long, Long> employeeIdAndAccountId;
        // Whichever overload runs, the map keys are user ids and the values are employee ids,
        // matching the (userId, employeeId) lambda below.
        if(employeeIds != null && !employeeIds.isEmpty()){
            employeeIdAndAccountId = this.getEmployeeIdAndAccountId(employeeIds );
        }else{
            employeeIdAndAccountId = this.getEmployeeIdAndAccountId();
        }

        logger.info("GenerateCandidateJob user mapping employee   {0}" , employeeIdAndAccountId);
        currentTimeMillis = System.currentTimeMillis();
        // Each pass processes every mapping again, so number 3 with two mappings runs the block
        // six times, giving six application resumes whose name indices are 0, 0, 1, 1, 2, 2.
        for (int i = 0; i < number; i++) {
            // The try wraps the whole forEach, so an exception for one employee skips the
            // remaining employees of that pass; it is logged and the next pass starts over with
            // all of them.
            try {//创建员工账号,员工AC,账号员工反关联
                // Copied to an effectively final local because the lambda cannot capture the
                // changing loop variable.
                int finalI = i;
                employeeIdAndAccountId.forEach((userId,employeeId)->{
                    //创建员工人才管理信息
                    CreateOperationManageService.Singleton.INSTANCE.getInstance().addOperationManage(employeeId);
                    DynamicObject relDy = assambleAccountRel(userId, employeeId);
                    KResumeBO empCVBo =assambleEmpCVBO( relDy);
                    // Must run after assambleEmpCVBO and before saveAccountRel, so the saved
                    // relation's entry already holds the resume id generated in assambleEmpCVBO.
                    syncEmpCV2Rel(relDy ,empCVBo);

                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");
                    DynamicObject dynamicObject = serviceHelper.queryOne("empnumber", new QFilter[]{new QFilter("id", "=", employeeId)});

                    // 员工编号
                    empCVBo.getData().set("employeenum",dynamicObject.getString("empnumber"));

                    //保存
                    saveAccountRel( relDy);
                    // employeenum is set above so it is part of the saved resume.
                    saveEmpCv(empCVBo);

                    // finalI is the same for every employee in a pass, so the resumes of one pass
                    // share the same full name.
                    AppResumeBo appResumeBo = getAppResumeBo(finalI);
                    appResumeBo.setEmpId(relDy.getLong("empid"));

                    // The resume is linked to the employee through empid and applied to
                    // positionDy, which is loaded once before the loop; a null result is logged as
                    // null.
                    SaveCandidateResult handle = AddResumeHandleService.getInstance().handle(appResumeBo, positionDy, false, ResumeTypeEnum.FROM);
                    logger.info("GenerateCandidateJob handle result : {0}", handle == null ? null : SerializationUtils.toJsonString(handle));
                });
            } catch (Exception exception) {
                logger.error(exception);
            }

        }

        logger.info("number:{}, positionId:{}", number, positionId);

    }

    /**
     * Does the same lookup as the tail of the no-argument overload: it fetches enabled person-user
     * relations for the given employees, keyed by user. If several enabled rows share a user, the
     * later one overwrites the earlier. An empty query result gives an empty map, so run's passes
     * then do nothing.
     */
    private Map<Long, Long> getEmployeeIdAndAccountId(List<Long> employeeIds) {
        // 获取人员的员工及用户
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_personuserrel");
        DynamicObject[] employees = hrBaseServiceHelper.query("user,employee", new QFilter[]{
                new QFilter("employee","in",employeeIds),
                new QFilter("enable", "=", true)});
        if(null == employees || employees.length ==0){
            return new HashMap<>();
        }
        Map<Long, Long> result = new HashMap<>();
        Arrays.stream(employees).forEach(dynamicObject -> {
            long userId = dynamicObject.getLong("user");
            long employeeId =dynamicObject.getLong("employee");
            result.put(userId,employeeId);
        });
        return result;
    }

    /**
     * Builds an application resume with a new id and passes that id to both entry builders, so the
     * education and position experience rows point at it. currentTimeMillis fills the name
     * template's {0} and i fills {1}.
     */
    private AppResumeBo getAppResumeBo(int i) {
        AppResumeBo appResumeBo = new AppResumeBo();
        Long media = 1050L, appmthd = 1010L, resacqMthd = 1050L, recruchnlnm = 1160L;
        DynamicObject deliveryDy = AddResumeService.generateDeliveryDt(media,appmthd,resacqMthd,recruchnlnm);

        DynamicObject rsmDy = rsmHelper.generateEmptyDynamicObject();
        long rsmId = ID.genLongId();
        rsmDy.set("id",rsmId);
        rsmDy.set("fullname",ResManager.loadKDString("{0}工具生成{1}", "GenerateCandidateJob_0",
                "tsc-tsirm-business", currentTimeMillis, i));
        rsmDy.set("birthday",birthDay);
        rsmDy.set("age",27);
        rsmDy.set("type","A");
        appResumeBo.setRsm(rsmDy);

        initEduExp( appResumeBo,  rsmId);
        initPosOrgRelExp( appResumeBo,  rsmId);

        appResumeBo.setDelivery(deliveryDy);
        appResumeBo.setRsmPubScope("A");
        appResumeBo.setCurrDepartment(0L);
        return appResumeBo;
    }

    /**
     * Builds a single primary, most recent position experience spanning the shared dates and
     * stores it as an immutable one-element entry list.
     */
    private void initPosOrgRelExp(AppResumeBo appResumeBo, long rsmId) {
        DynamicObject posOrgRelDy = rsmPosOrgRelHelper.generateEmptyDynamicObject();
        posOrgRelDy.set("startdate",startDate);
        posOrgRelDy.set("endingdate",endDate);
        posOrgRelDy.set("company",100000L);
        posOrgRelDy.set("adminorg",100000L);
        posOrgRelDy.set("postype",posTypeDy);
        posOrgRelDy.set("duration",13);
        posOrgRelDy.set("rsm",rsmId);
        posOrgRelDy.set("isrecent",true);
        posOrgRelDy.set("isprimary",1);
        appResumeBo.setEntry("tsirm_srrsmposorgrel", ImmutableList.of(posOrgRelDy));
    }

    private void initEduExp(AppResumeBo appResumeBo, long rsmId) {
        //教育经历处理
        DynamicObject rsmEduDy = rsmEduHelper.generateEmptyDynamicObject();
        rsmEduDy.set("startdate", startDate);
        rsmEduDy.set("endingdate", endDate);
        rsmEduDy.set("othschname", ResManager.loadKDString("中北大学", "GenerateCandidateJob_1",
                "tsc-tsirm-business"));
        rsmEduDy.set("education",1010L);
        rsmEduDy.set("educationform",1010L);
        rsmEduDy.set("lengthofstudy",13);
        rsmEduDy.set("rsm" ,rsmId);
        rsmEduDy.set("ishighestedu",true);
        rsmEduDy.set("specialtyname",ResManager.loadKDString("计算机科学与技术", "GenerateCandidateJob_2",
                "tsc-tsirm-business"));
        // Stored as an immutable single-element list, so each resume has exactly one education
        // entry.
        appResumeBo.setEntry("tsirm_srrsmeduexp", ImmutableList.of(rsmEduDy));
    }

    /**
     * Picks at most number employees, newest createtime first. They must be the latest record and
     * current version, have data status 1 and labour relation status 1020, have a createtime, and
     * have no standard resume yet. Their enabled user accounts are then mapped to them. With
     * number 5, at most five employees are chosen, and run still repeats each of them over five
     * passes.
     */
    protected Map<Long,Long>  getEmployeeIdAndAccountId() {
        //排除已存在的人员
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject[] stdRsmArray = stdRsmHelper.query("id,empid", new QFilter[0]);
        List<Long> empIdList = new ArrayList<>();
        // With no standard resumes the exclusion list stays empty.
        if(null != stdRsmArray && stdRsmArray.length != 0){
            empIdList = Arrays.stream(stdRsmArray).map(dynamicObject ->
                dynamicObject.getLong("empid")
            ).collect(Collectors.toList());
        }
        //获取员工id
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_employee");
        QFilter qFilter = new QFilter("islatestrecord", "=", true);
        qFilter.and(new QFilter("laborrelstatus.id", "in", Lists.newArrayList(1020L)));
        qFilter.and("iscurrentversion","=",true);
        qFilter.and("datastatus","=","1");
        qFilter.and("createtime", "!=",null);
        qFilter.and("id","not in" ,empIdList);
        DynamicObject[] dynamicObjects = serviceHelper.query("id", new QFilter[]{qFilter}, "createtime desc", number);
        if(null == dynamicObjects || dynamicObjects.length == 0){
            return new HashMap<>();
        }
        List<Long> employeeIdList = new ArrayList();
        Arrays.stream(dynamicObjects).forEach(dynamicObject ->
                employeeIdList.add(dynamicObject.getLong("id"))
        );
        // 获取人员的员工及用户
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_personuserrel");
        DynamicObject[] employees = hrBaseServiceHelper.query("user,employee", new QFilter[]{
                new QFilter("employee","in",employeeIdList),
                new QFilter("enable", "=", true)});
        if(null == employees || employees.length ==0){
            return new HashMap<>();
        }
        Map<Long, Long> result = new HashMap<>();
        Arrays.stream(employees).forEach(dynamicObject -> {
            long userId = dynamicObject.getLong("user");
            long employeeId =dynamicObject.getLong("employee");
            result.put(userId,employeeId);
        });
        return result;
    }

    /**
     * The relation starts open and stamped with the current time, then receives the common base
     * fields from EmpCVHelper.setBaseFields.
     */
    protected DynamicObject assambleAccountRel(Long userId,Long employeeId) {
        //构造员工和账号，员工AC关联关系
        DynamicObject relDyn = EMPCVREL_SERVICEHELPER.generateEmptyDynamicObject();
        relDyn.set("account", userId);
        relDyn.set("empid", employeeId);
        relDyn.set("isopen", true);
        relDyn.set("createtime", new Date());
        EmpCVHelper.setBaseFields(relDyn);
        return relDyn;
    }

    /**
     * The resume id is generated here rather than on save, which lets syncEmpCV2Rel copy it into
     * the relation before either record is saved.
     */
    protected KResumeBO  assambleEmpCVBO(DynamicObject rel) {
        KResumeBO empCVBo = new KResumeBO();
        //构造默认员工AC
        DynamicObject empCV = EMPCV_SERVICEHELPER.generateEmptyDynamicObject();
        empCV.set("id", ORM.create().genLongId("tsirm_empcv"));
        empCV.set("type", RsmTypeEnum.TYPE_EMPCV.getType());
        empCV.set("rsmpubscope", "A"); //默认完全公开
        empCV.set("isshldctorg", Boolean.FALSE);
        empCV.set("rsmupdatetime", new Date());
        EmpCVHelper.setBaseFields(empCV);
        empCVBo.setData(empCV);
        return empCVBo;
    }

    private void saveAccountRel( DynamicObject rel) {
        EMPCVREL_SERVICEHELPER.saveOne(rel);
    }

    private Long saveEmpCv(KResumeBO resumeBo) {
        return EmpCVHelper.saveEmpCV(resumeBo);
    }

    /**
     * Adds one new row holding the resume id to the relation's entryentity collection; calling
     * this twice would add two rows.
     */
    private void syncEmpCV2Rel(DynamicObject rel, KResumeBO resumeBo) {
        DynamicObject empCV = resumeBo.getData();
        Long cvid = empCV.getLong("id");
        DynamicObjectCollection entryentity =
                rel.getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = entryentity.addNew();
        dynamicObject.set("cvid", cvid);
    }


}
