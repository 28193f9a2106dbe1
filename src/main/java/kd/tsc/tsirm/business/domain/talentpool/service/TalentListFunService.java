/*
 * Maintains reserve records in the "tsirm_reservere" entity, which link standard resumes to talent
 * pools, and builds the notification texts shown after reserve, remove and recommend actions.
 * Write paths build records in memory with freshly generated ids and the current user as creator,
 * modifier and reserver, then save them and ask StandardResumeDataHelper to refresh the pool
 * fields and modify time on the affected resumes. transferTalentPool calls removeReserveRecord and
 * then saveReserveRecord inside one required transaction, so a failed save also undoes the
 * deletion. Recommendation goes through RsmApiService, and showFailPosition turns the failures it
 * returns into messages keyed by per-candidate error-type codes.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmRecommend;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: 人才库名单功能服务
 */
public class TalentListFunService {

	private static final Log logger = LogFactory.getLog(TalentListFunService.class);

	/**
	 * 保存储备记录
	 *
	 * @param newTalentPoolIds  保存储人才库id集合
	 * @param operatedStdRsmIds 需要保存的标准简历
	 *
	 * @return 生成的储备记录
	 */
	public static DynamicObject[] saveReserveRecord(List<Long> newTalentPoolIds, List<Long> operatedStdRsmIds) {
		// 储备记录总数
		int addTotal = newTalentPoolIds.size() * operatedStdRsmIds.size();
		// Records are built for the pools this query returns, not for the raw id list, so pools
		// that no longer exist get no records. The array is not saved here; callers persist it.
		DynamicObject[] talentPools = TalentPoolFunHelper.queryTalentPoolDtArrays(newTalentPoolIds);
		List<DynamicObject> dynamicObjects = new ArrayList<>(addTotal);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		// One batch of ids is reserved for every pool × resume pair, and index walks it in loop
		// order. For 2 pools and 3 resumes, ids[0..2] go to the first pool and ids[3..5] to the
		// second. If fewer pools come back than were requested, the trailing ids stay unused.
		long[] ids = ORM.create().genLongIds(helper.getEntityName(), addTotal);
		int index = 0;
		for (DynamicObject talentPool : talentPools) {
			for (Long rsmId : operatedStdRsmIds) {
				DynamicObject reserve = helper.generateEmptyDynamicObject();
				// The timestamp is taken once per record, so its create, modify and reserve times
				// are identical.
				Date createTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
				reserve.set("id", ids[index]);
				reserve.set("creator", TSCRequestContext.getUserId());
				reserve.set("createtime", createTime);
				reserve.set("modifier", TSCRequestContext.getUserId());
				reserve.set("modifytime", createTime);
				reserve.set("reserveper", TSCRequestContext.getUserId());
				reserve.set("reservetime", createTime);
				reserve.set("talentpool", talentPool);
				// The resume is set by its raw id, while the pool is set as the loaded object.
				reserve.set("stdrsm", rsmId);
				dynamicObjects.add(reserve);
				index++;
			}
		}

		return dynamicObjects.toArray(new DynamicObject[0]);
	}

	/**
	 * Serializes a success flag and the "reserved" title into JSON for the caller to pass on.
	 */
	public static String returnSaveResult() {
		TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
		talentPoolFallMessage.setFlag(true);
		talentPoolFallMessage.setTitleMsg(ResManager.loadKDString("候选人储备成功。", "TalentListFunService_16", "tsc-tsirm-business", new Object[0]));

		return SerializationUtils.toJsonString(talentPoolFallMessage);
	}

	/**
	 * 移除储备记录
	 *
	 * @param oldTalentPoolIds  原人才库集合
	 * @param operatedStdRsmIds 保存的标准简历
	 *
	 * @return 移除储备操作信息
	 */
	public static DynamicObject[] removeReserveRecord(List<Long> oldTalentPoolIds, List<Long> operatedStdRsmIds) {
		// The filter gets its own copy of the old pool ids. Collections.copy needs a destination
		// at least as long as the source, hence the null padding added first. The original list is
		// reused later, in removeMap.
		List<Long> originTalentPoolId = new ArrayList<>();
		CollectionUtils.addAll(originTalentPoolId, new Long[oldTalentPoolIds.size()]);
		Collections.copy(originTalentPoolId, oldTalentPoolIds);
		QFilter filter = new QFilter("talentpool", "in", originTalentPoolId);
		QFilter stdRsmFilter = new QFilter("stdrsm", "in", operatedStdRsmIds);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		// Matches only records whose pool is among the old pools and whose resume is among the
		// operated resumes.
		DynamicObject[] removeReserveRecordDtArrays = helper.query("id, talentpool, stdrsm", new QFilter[]{filter, stdRsmFilter});
		List<Long> removeAimIds = new ArrayList<>(removeReserveRecordDtArrays.length);
		for (DynamicObject target : removeReserveRecordDtArrays) {
			removeAimIds.add(target.getLong("id"));
		}
		//移除储备记录
		helper.delete(removeAimIds.toArray());

		//移除可能的合并记录
		List<Long> mergeIds = StandardResumeDataHelper.getMergeStdIds(operatedStdRsmIds);
		// Records held by resumes merged into the operated ones are deleted from the same old
		// pools, since the first filter is reused.
		QFilter mergeFilter = new QFilter("stdrsm", "in", mergeIds);
		HRBaseServiceHelper mergeHelper = new HRBaseServiceHelper("tsirm_reservere");
		DynamicObject[] mergeReserveRecordDtArrays = mergeHelper.query("id", new QFilter[]{filter, mergeFilter});
		List<Long> mergeAimIds = new ArrayList<>(mergeReserveRecordDtArrays.length);
		for (DynamicObject target : mergeReserveRecordDtArrays) {
			mergeAimIds.add(target.getLong("id"));
		}
		//移除合并简历的储备记录
		mergeHelper.delete(mergeAimIds.toArray());

		// The old pools are stripped from the resumes' pool fields only when direct records
		// existed. Every resume maps to the same pool list. The refresh call below runs in every
		// case.
		if (removeReserveRecordDtArrays.length > 0) {
			Map<Long, List<Long>> removeMap = Maps.newHashMapWithExpectedSize(operatedStdRsmIds.size());
			operatedStdRsmIds.forEach(stdId -> removeMap.put(stdId, oldTalentPoolIds));
			StandardResumeDataHelper.removeStdRsmTalentPool(removeMap);
		}
		StandardResumeDataHelper.updateStdRsmTalentPool(operatedStdRsmIds);
		// Returns the records found before deletion. Merged-resume records are not included.
		// transferTalentPool treats an empty result as "nothing to transfer".
		return removeReserveRecordDtArrays;
	}

	/**
	 * 转库
	 *
	 * @param selectIds         勾选的集合
	 * @param originalTalentPool 原人才库
	 * @param transferTalentPool 转库的人才库
	 * @param view               参数对象传递
	 */
	public static void transferTalentPool(List<Long> selectIds, List<Long> originalTalentPool, List<Long> transferTalentPool, IFormView view) {
		// Joins or opens a transaction. Every failure path marks it for rollback, and the finally
		// block always closes it.
		TXHandle required = TX.required();
		try {
			// 先移除储备记录
			DynamicObject[] removeReserveRecordDtArrays = removeReserveRecord(originalTalentPool, selectIds);
			// If nothing was removed, the transfer stops and the deletion is rolled back. The
			// finally block still refreshes the view.
			if (removeReserveRecordDtArrays.length == 0) {
				view.showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。", "TalentListFunService_8", "tsc-tsirm-business", new Object[0]));
				required.markRollback();
				return;
			}

			//生成新人才库的储备记录
			DynamicObject[] addReserveRecordDtArrays = saveReserveRecord(transferTalentPool, selectIds);
			// 以父页面的formId保存储备记录
			String formId = (String) view.getParentView().getFormShowParameter().getCustomParam("formId");
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("formId", formId);
			OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere",
					addReserveRecordDtArrays, operateOption);

			// Only the first error message is inspected. The resigned-employee text is shown as
			// is; any other error is reported as a duplicate reserve in the first new record's
			// pool.
			int errorSize = addOperationResult.getValidateResult().errorSize();
			if (errorSize > 0) {
				String saveErrorMessage = addOperationResult.getAllErrorOrValidateInfo().get(0).getMessage();
				String prefixErrorMessage = ResManager.loadKDString("该员工已离职，操作失败。", "TalentListFunService_15", "tsc-tsirm-business", new Object[0]);
				if (prefixErrorMessage.equals(saveErrorMessage)) {
					view.showErrorNotification(prefixErrorMessage);
				} else {
					String saveTalentPoolName = addReserveRecordDtArrays[0].getDynamicObject("talentpool").getString("name");
					view.showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("候选人已储备在%s下，不允许重复储备。", "TalentListFunService_9", "tsc-tsirm-business",
							new Object[0]), saveTalentPoolName));
				}
				required.markRollback();
				return;
			}
			//更新时间
			StandardResumeDataHelper.updateModifyTime(selectIds);
			StandardResumeDataHelper.updateStdRsmTalentPool(selectIds);

			view.showSuccessNotification(ResManager.loadKDString("转库成功。", "TalentListFunService_17", "tsc-tsirm-business", new Object[0]));

			// 记录操作记录
			TalentPoolOperateRecordService.getInstance().transferOpRecord(addReserveRecordDtArrays, originalTalentPool);
		} catch (Exception ex) {
			// Any exception is logged, marked for rollback and rethrown. The finally block then
			// closes the handle, updates the view and runs "refresh" whatever the outcome.
			logger.error("TalentListFunService.transferTalentpool.error", ex);
			required.markRollback();
			throw ex;
		} finally {
			required.close();
			view.updateView();
			//重新刷新（人才库列表）页面
			view.invokeOperation("refresh");
		}
	}

	/**
	 * @param stdRsmId 标准简历ID
	 * @param insertTalentPoolId 储备人才库
	 * @description 生成一条未分类储备记录，候选人已有储备记录时不生成
	 */
	public static void saveCandidate2UnClassFy(List<Long> stdRsmId, Long insertTalentPoolId) {
		//不能重复产生未分类
		//获取候选人在人才库中的储备记录
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		// Only the first resume in the list is checked. If it has a reserve record in any pool,
		// nothing is created for any resume in the list.
		QFilter stdRsm = new QFilter("stdrsm", "=", stdRsmId.get(0));
		DynamicObject[] talentPoolReserve = helper.query(new QFilter[]{stdRsm});
		if (talentPoolReserve.length > 0) {
			return;
		}

		//储备数组
		List<Long> reserveIds = new ArrayList<>(1);
		reserveIds.add(insertTalentPoolId);
		// The form id handed to the save operation defaults to the on-job resume form. It switches
		// to the dimission form when the target is DIMI_TP_ALLOCATED.
		String formId = "tsirm_stdrsm_onjob";
		if (TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED.equals(insertTalentPoolId)) {
			formId = "tsirm_stdrsm_dimi";
		}
		//保存储备记录
		DynamicObject[] addUnClassFyDtArrays = saveReserveRecord(reserveIds, stdRsmId);
		//补充：设置页面标识
		OperateOption addOperateOption = OperateOption.create();
		addOperateOption.setVariableValue("formId", formId);
		OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere",
				addUnClassFyDtArrays, addOperateOption);
		// The operation result is only logged. The resume updates below run even if the save
		// reported errors.
		logger.info("talentListFuncService.saveCandidate2UnClassFy.addOperationResult[{}]", addOperationResult);
		//更新储备修改时间
		StandardResumeDataHelper.updateModifyTime(stdRsmId);
		StandardResumeDataHelper.updateStdRsmTalentPool(stdRsmId);
	}

	/**
	 * 更新储备库信息，包括简历上的以及关系上的
	 *
	 * @param primaryResumePo 被合并的标准简历
	 * @param otherResumePo   合并后保留的标准简历
	 */
	public static void updateReserveRecord(DynamicObject primaryResumePo, DynamicObject otherResumePo) {

		// Set once at least one record is copied to the retained resume. It later decides whether
		// that resume's record in the pool with masterid 1010 is deleted.
		boolean needAddFlag = false;

		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		QFilter filter = new QFilter("stdrsm", "in", primaryResumePo.getLong("id"));

		//1：查询该合并状态下的储备人才库
		DynamicObject[] currentReserve = helper.query("talentpool", new QFilter[]{filter});
		// If the merged resume has no reserve records, there is nothing to move.
		if (HRArrayUtils.isEmpty(currentReserve)) {
			return;
		}

		//2：查询现保留下的简历的储备记录
		HRBaseServiceHelper helperMain = new HRBaseServiceHelper("tsirm_reservere");
		QFilter filterMain = new QFilter("stdrsm", "in", otherResumePo.getLong("id"));
		DynamicObject[] queryMain = helperMain.query("talentpool", new QFilter[]{filterMain});
		// If the retained resume has no reserve records, the method returns before copying or
		// deleting anything, so the merged resume's records stay in place.
		if (HRArrayUtils.isEmpty(queryMain)) {
			return;
		}

		//3：将旧储备关系应用到新的标准简历上
		DynamicObject[] reserveDtArrays = new DynamicObject[currentReserve.length];
		// The slots and ids follow currentReserve positions. index also advances on skipped rows,
		// leaving null slots and unused ids. For pools [masterid 1010, A, B], the slots are [null,
		// A, B] and ids[0] is not used.
		long[] ids = ORM.create().genLongIds(helper.getEntityName(), currentReserve.length);
		int index = 0;
		for (DynamicObject reserveDbData : currentReserve) {
			// Records in the pool with masterid 1010 are not copied to the retained resume.
			if ("1010".equals(reserveDbData.getDynamicObject("talentpool").get("masterid").toString())) {
				index++;
				continue;
			}
			DynamicObject reserve = helper.generateEmptyDynamicObject();
			Date createTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
			reserve.set("id", ids[index]);
			reserve.set("creator", TSCRequestContext.getUserId());
			reserve.set("createtime", createTime);
			reserve.set("modifier", TSCRequestContext.getUserId());
			reserve.set("modifytime", createTime);
			reserve.set("reserveper", TSCRequestContext.getUserId());
			reserve.set("reservetime", createTime);
			reserve.set("talentpool", reserveDbData.getDynamicObject("talentpool"));
			// The copy points at the retained resume object; the pool comes from the old record.
			reserve.set("stdrsm", otherResumePo);
			reserveDtArrays[index] = reserve;
			index++;
			//存在需要转移到保留简历的储备记录
			needAddFlag = true;
		}

		// Drops the null slots left by skipped pools before saving.
		DynamicObject[] saveDtArrays = Arrays.stream(reserveDtArrays).filter(Objects::nonNull).toArray(DynamicObject[]::new);
		if (saveDtArrays.length != 0) {
			// 保存新的数据
			OperationResult operationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere",
					saveDtArrays, OperateOption.create());
			// 记录储备操作
			TalentPoolOperateRecordService.getInstance().reserveOpRecord(saveDtArrays, operationResult);
		}

		//4：删除旧的储备库
		HRBaseServiceHelper helperDelete = new HRBaseServiceHelper("tsirm_reservere");
		// Every record of the merged resume is deleted, including the 1010 ones that were not
		// copied.
		List<Long> oldReserveIds = new ArrayList<>(currentReserve.length + 1);
		for (DynamicObject reserve : currentReserve) {
			oldReserveIds.add(reserve.getLong("id"));
		}
		//已转入其他人才库时，同时删除保留简历在1010人才库中的储备记录
		for (DynamicObject reserve : queryMain) {
			// The retained resume's 1010 record is dropped only if at least one record was copied,
			// so it always keeps at least one pool.
			if (HRStringUtils.equals("1010", reserve.getDynamicObject("talentpool").get("masterid").toString()) &&
					needAddFlag) {
				oldReserveIds.add(reserve.getLong("id"));
			}
		}

		helperDelete.delete(oldReserveIds.toArray());
	}

	/**
	 * Returns "titleMsg" and "errorMsgTotal", or an empty map when the result has no validate
	 * collection. The request total is pools × resumes, successes are records passed minus error
	 * infos, and the rest count as failures. Example: 2 pools × 3 resumes = 6; with 5 records and
	 * 1 error, 4 succeed and 2 fail.
	 */
	public static Map<String, String> showReserveRecordMessageTalentPool(DynamicObject[] reserveDtArrays, OperationResult operationResult, List<Long> addTalentPoolIds,
	                                                                     List<Long> notExistsTalentPool, List<Long> operatedStdRsmIds) {
		ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
		if (validateResultCollection == null) {
			return new HashMap<>(0);
		}
		List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
		List<DynamicObject> reserveList = Arrays.asList(reserveDtArrays);
		int addTotal = addTalentPoolIds.size() * operatedStdRsmIds.size();
		int successNum = reserveList.size() - allErrorOrValidateInfo.size();
		int failNum = addTotal - successNum;
		String titleMsg = ResManager.loadKDString("共生成{0}条储备申请，{1}条储备成功，{2}条储备失败。", "TalentListFunService_18", "tsc-tsirm-business", new Object[]{addTotal, successNum, failNum});
		// When nothing failed, the title gets a trailing newline and the error text is empty.
		if (failNum == 0) {
			Map<String, String> result = new HashMap<>(2);
			result.put("titleMsg", titleMsg + "\n");
			result.put("errorMsgTotal", "");
			return result;
		}

		StringBuilder errorMsgTotal = new StringBuilder();
		// Error messages are concatenated with no separator between them.
		for (IOperateInfo validateError : allErrorOrValidateInfo) {
			String message = validateError.getMessage();
			errorMsgTotal.append(message);
		}

		// Adds one "deleted, reserve failed" line per pair of a loadable pool in
		// notExistsTalentPool and a loadable resume. Ids that do not load are skipped.
		if (!notExistsTalentPool.isEmpty()) {
			Map<Long, DynamicObject> talentPoolMaps = new HashMap<>();
			DynamicObject[] talentPools = TalentPoolMgtHelper.queryTalentPool(new QFilter("id", "in", notExistsTalentPool));
			Optional.ofNullable(talentPools).ifPresent(pools -> talentPoolMaps.putAll(Arrays.stream(pools).collect(Collectors.toMap(v -> v.getLong("id"), v -> v))));

			DynamicObject[] stdRsms = StandardResumeDataHelper.queryStdRsmByIds(operatedStdRsmIds);
			Map<Long, DynamicObject> stdRsmMaps = new HashMap<>();
			Optional.ofNullable(stdRsms).ifPresent(sts -> stdRsmMaps.putAll(Arrays.stream(sts).collect(Collectors.toMap(v -> v.getLong("id"), v -> v))));

			for (Long talentId : notExistsTalentPool) {
				DynamicObject addRsmTalentPoolDy = talentPoolMaps.get(talentId);
				if (null == addRsmTalentPoolDy) {
					continue;
				}
				for (Long stdId : operatedStdRsmIds) {
					DynamicObject stdRsmDy = stdRsmMaps.get(stdId);
					if (null == stdRsmDy) {
						continue;
					}
					String errorMsg = ResManager.loadKDString("{0}（{1}）：{2}（{3}），已被删除，储备失败，请联系管理员。", "TalentListFunService_10", "tsc-tsirm-business", new Object[]{stdRsmDy.getString("fullname"),
							stdRsmDy.getString("number"), addRsmTalentPoolDy.getString("name"), addRsmTalentPoolDy.getString("number")});
					errorMsgTotal.append(errorMsg);
				}
			}
		}
		Map<String, String> result = new HashMap<>(2);
		result.put("titleMsg", titleMsg);
		result.put("errorMsgTotal", errorMsgTotal.toString());
		return result;
	}

	/**
	 * 移除人才库后，返回的信息提示
	 */
	public static Map<String, String> showRemoveTalentPoolMessage(int removeNum, List<Long> notExistsTalentPool, List<Long> operatedStdRsmIds, int removeTotal, int removeRepeatedTotal) {
		// Requests are removeTotal − removeRepeatedTotal, and failures are requests − removeNum.
		// Example: removeTotal 10, repeated 2 and removeNum 5 give 8 requests, 5 removed and 3
		// failed.
		String titleMsg = ResManager.loadKDString("共生成{0}条移除申请，{1}条移除成功，{2}条移除失败。", "TalentListFunService_11",
				"tsc-tsirm-business", new Object[]{removeTotal - removeRepeatedTotal, removeNum, removeTotal - removeRepeatedTotal - removeNum});

		StringBuilder errorMsgTotal = new StringBuilder();
		// Builds one "deleted, remove failed" line, ending in a newline, for each pair of a
		// loadable pool and a loadable resume.
		if (!notExistsTalentPool.isEmpty()) {

			DynamicObject[] stdRsms = StandardResumeDataHelper.queryStdRsmByIds(operatedStdRsmIds);
			Map<Long, DynamicObject> stdRsmMaps = new HashMap<>();
			Optional.ofNullable(stdRsms).ifPresent(sts -> stdRsmMaps.putAll(Arrays.stream(sts).collect(Collectors.toMap(v -> v.getLong("id"), v -> v))));

			Map<Long, DynamicObject> talentPoolMaps = new HashMap<>();
			DynamicObject[] talentPools = TalentPoolMgtHelper.queryTalentPool(new QFilter("id", "in", notExistsTalentPool));
			Optional.ofNullable(talentPools).ifPresent(pools -> talentPoolMaps.putAll(Arrays.stream(pools).collect(Collectors.toMap(v -> v.getLong("id"), v -> v))));

			for (Long talentId : notExistsTalentPool) {
				DynamicObject addRsmTalentPoolDy = talentPoolMaps.get(talentId);
				if (null == addRsmTalentPoolDy) {
					continue;
				}
				for (Long stdId : operatedStdRsmIds) {
					DynamicObject stdRsmDy = stdRsmMaps.get(stdId);
					if (null == stdRsmDy) {
						continue;
					}
					String errorMsg = ResManager.loadKDString("{0}（{1}）：{2}（{3}），已被删除，移除失败，请联系管理员。", "TalentListFunService_12", "tsc-tsirm-business", new Object[]{stdRsmDy.getString("fullname"),
							stdRsmDy.getString("number"), addRsmTalentPoolDy.getString("name"), addRsmTalentPoolDy.getString("number")});
					errorMsgTotal.append(errorMsg).append("\n");
				}
			}
		}
		Map<String, String> result = new HashMap<>(2);
		result.put("titleMsg", titleMsg + "\n");
		// 异常信息
		result.put("errorMsgTotal", errorMsgTotal.toString());
		return result;
	}


	/**
	 * 移除人才库记录时，如果该候选人没有储备在此人才库，则不允许移除！
	 *
	 * @param removeTalentPoolId 移除人才库id
	 * @param removeMainStdRsm    移除主简历id
	 *
	 * @return 无法移除的数量
	 */
	public static int getRemoveTalentPoolNum(List<Long> removeTalentPoolId, List<Long> removeMainStdRsm) {
		// Counts the pool × resume pairs that have no existing reserve record. Example: for pools
		// P1, P2, resumes R1, R2 and records (P1,R1), (P2,R1), (P2,R2), only (P1,R2) is missing,
		// so the result is 1.
		DynamicObject[] reserveArrays = TalentPoolFunHelper.queryReserve("stdrsm.id,talentpool.id", removeTalentPoolId, removeMainStdRsm);
		// With no matching reserves, every pool × resume pair counts.
		if (null == reserveArrays || reserveArrays.length == 0) {
			return removeTalentPoolId.size() * removeMainStdRsm.size();
		}

		//将储备语句根据 人才库 分组，如果这个候选人没储备在此人才库下，那么移除失败
		Map<Long, List<DynamicObject>> listMap = Arrays.stream(reserveArrays)
				.collect(Collectors.groupingBy(dy -> dy.getLong("talentpool.id")));
		int removeIgnore = 0;
		for (Long talentId : removeTalentPoolId) {
			List<DynamicObject> tmpStdRsmList = listMap.get(talentId);
			// A pool with no records is treated as an empty list, so every resume counts against
			// it.
			if (CollectionUtils.isEmpty(tmpStdRsmList)) {
				tmpStdRsmList = new ArrayList<>();
			}
			List<Long> tmpStdRsmIdList = tmpStdRsmList.stream().map(dy -> dy.getLong("stdrsm.id")).collect(Collectors.toList());
			for (Long candidate : removeMainStdRsm) {
				//如果没有ID，标识着这未储备在这个人才库，那么无法移除
				if (!tmpStdRsmIdList.contains(candidate)) {
					removeIgnore++;
				}
			}
		}
		return removeIgnore;
	}

	/***
	 * 保存应聘文件
	 * @param candidateIds 保存的候选人id集合
	 * @param positionIds 保存的职位id集合
	 * @return 保存结果
	 * */
	public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
		// rsmRecommend carries the inputs and, after recommendPosition, the failed positions. The
		// request total is candidates × positions.
		RsmRecommend rsmRecommend = new RsmRecommend();
		rsmRecommend.setStdRsmIds(candidateIds);
		rsmRecommend.setPositionIds(positionIds);
		logger.info("start to recommendPosition ");
		long start = System.currentTimeMillis();
		RsmApiService.getInstance().recommendPosition(rsmRecommend);
		logger.info("recommendPosition cost time {}", System.currentTimeMillis() - start);
		int totalCount = candidateIds.size() * positionIds.size();

		//推荐操作记录
		logger.info("start to recommondOpRecord ");
		start = System.currentTimeMillis();
		// The operation record runs once on a pool thread, so the logged time covers only its
		// submission, and the result message is built without waiting for it.
		ThreadPools.executeOnce("recommondOpRecord", () -> TalentPoolOperateRecordService.getInstance()
				.recommondOpRecord(candidateIds, positionIds, rsmRecommend.getFailPositions()));
		logger.info("recommondOpRecord cost time {}", System.currentTimeMillis() - start);
		return showFailPosition(totalCount, rsmRecommend.getFailPositions());
	}

	/**
	 * The message form depends on the request total. Above 1 it gives a count title plus one line
	 * per failed candidate; at 1 or less it reports only the first failure. Codes A to F pick the
	 * text: no view permission, position closed or completed, already applied, license check (D or
	 * E), resigned. Any other code adds a blank line.
	 */
	private static TalentPoolFallMessage showFailPosition(int totalCount, List<RsmRecommend.FailPosition> failPosition) {
		TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
		int positionFailCount = 0;
		if (CollectionUtils.isNotEmpty(failPosition)) {
			positionFailCount = failPosition.size();
		}
		if (totalCount > 1) {
			if (positionFailCount < 1) {
				//全部成功
				talentPoolFallMessage.setFlag(true);
				talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString("候选人推荐成功。", "TalentListFunService_2", "tsc-tsirm-business", new Object[0])));
				return talentPoolFallMessage;
			}
			//部分成功/全部失败
			StringBuilder errorMsgTotal = new StringBuilder();
			int errorCount = 0;
			//记录无查看权限的候选人ID，避免重复提示
			Set<Long> noViewPermStdRsmIdSet = new HashSet<>();
			for (RsmRecommend.FailPosition tmp : failPosition) {
				// Each failing resume under each failed position counts once, even when its
				// no-permission line is suppressed as a repeat. Example: total 6 with 2 such
				// entries gives "6, 4 succeeded, 2 failed".
				errorCount += tmp.getStdRsmDys().size();
				Map<Long, String> candidateErrorTypeMap = tmp.getCandidateErrorTypeMap();
				for (DynamicObject stdDt : tmp.getStdRsmDys()) {
					String errorMsg = "";
					String errorType = candidateErrorTypeMap.get(stdDt.getLong("id"));
					if ("A".equals(errorType)) {
						boolean contains = noViewPermStdRsmIdSet.contains(stdDt.getLong("id"));
						if (!contains) {
							errorMsg = ResManager.loadKDString("您没有候选人{0}（{1}）的查看权限。", "TalentListFunService_25", "tsc-tsirm-business", new Object[]{stdDt.getString("fullname"), stdDt.getString("number")});
							noViewPermStdRsmIdSet.add(stdDt.getLong("id"));
						}
					} else if ("B".equals(errorType)) {
						errorMsg = ResManager.loadKDString("{0}（{1}）：{2}（{3}）已关闭/已完成，不允许推荐。", "TalentListFunService_24", "tsc-tsirm-business", new Object[]{stdDt.getString("fullname"), stdDt.getString("number"),
								tmp.getPositionDy().getString("name"), tmp.getPositionDy().getString("number")});
					} else if ("C".equals(errorType)) {
						errorMsg = ResManager.loadKDString("{0}（{1}），已投递{2}（{3}），不允许重复推荐。", "TalentListFunService_5", "tsc-tsirm-business", new Object[]{stdDt.getString("fullname"),
								stdDt.getString("number"), tmp.getPositionDy().getString("name"), tmp.getPositionDy().getString("number")});
					} else if ("D".equals(errorType) || "E".equals(errorType)) {
						errorMsg = ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "TalentListFunService_23", "tsc-tsirm-business",
								new Object[]{stdDt.getString("fullname")});
					} else if ("F".equals(errorType)) {
						errorMsg = ResManager.loadKDString("{0}（{1}）：该员工已离职，操作失败。", "TalentListFunService_19", "tsc-tsirm-business",
								new Object[]{stdDt.getString("fullname"), stdDt.getString("number")});
					}
					errorMsgTotal.append(errorMsg).append("\n");
				}
			}
			talentPoolFallMessage.setFlag(false);
			talentPoolFallMessage.setTitleMsg(ResManager.loadKDString("共生成{0}条推荐申请，{1}条推荐成功，{2}条推荐失败。", "TalentListFunService_3", "tsc-tsirm-business",
					new Object[]{totalCount, totalCount - errorCount, errorCount}) + "\n");
			talentPoolFallMessage.setErrorMsgTotal(errorMsgTotal.toString());

		} else {
			if (positionFailCount < 1) {
				//全部成功;
				talentPoolFallMessage.setFlag(true);
				talentPoolFallMessage.setTitleMsg(String.format(ResManager.loadKDString("候选人推荐成功。", "TalentListFunService_2", "tsc-tsirm-business", new Object[0])));

			} else {
				//全部失败
				RsmRecommend.FailPosition firstFailPosition = failPosition.get(0);
				DynamicObject stdRsmFail = firstFailPosition.getStdRsmDys().get(0);
				//查看列表上的异常标识，在判断什么异常
				Map<Long, String> candidateErrorTypeMap = firstFailPosition.getCandidateErrorTypeMap();
				String errorType = candidateErrorTypeMap.get(stdRsmFail.getLong("id"));
				String errorMsg = "";
				if ("A".equals(errorType)) {
					errorMsg = ResManager.loadKDString("您没有该候选人的查看权限。", "TalentListFunService_22", "tsc-tsirm-business", new Object[0]);
				} else if ("B".equals(errorType)) {
					errorMsg = ResManager.loadKDString("{0}（{1}）已关闭/已完成，不允许推荐。", "TalentListFunService_20", "tsc-tsirm-business", new Object[]{
							firstFailPosition.getPositionDy().getString("name"),
							firstFailPosition.getPositionDy().getString("number")});
				} else if ("C".equals(errorType)) {
					errorMsg = String.format(ResManager.loadKDString("候选人已在此职位下，推荐失败。", "TalentListFunService_21", "tsc-tsirm-business", new Object[0]));
				} else if (Lists.newArrayList("D", "E").contains(errorType)) {
					errorMsg = ResManager.loadKDString("{0}许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "TalentListFunService_23", "tsc-tsirm-business", new Object[]{
							stdRsmFail.getString("fullname")});
				} else if ("F".equals(errorType)) {
					errorMsg = ResManager.loadKDString("{0}（{1}）：该员工已离职，操作失败。", "TalentListFunService_19", "tsc-tsirm-business",
							new Object[]{stdRsmFail.getString("fullname"), stdRsmFail.getString("number")});
				}

				talentPoolFallMessage.setFlag(false);
				talentPoolFallMessage.setTitleMsg(errorMsg + "\n");
			}
		}

		return talentPoolFallMessage;
	}

	/**
	 * @param operatedStdRsmIds 候选人ID
	 * @param addTalentPoolId   人才库ID
	 * @description 保存储备记录
	 */
	public static void saveReserveRecord(List<Long> operatedStdRsmIds, Long addTalentPoolId) {
		// Returns on an empty list or pool id 0. A null pool id throws NullPointerException when
		// it is unboxed for the comparison.
		if (CollectionUtils.isEmpty(operatedStdRsmIds) || 0L == addTalentPoolId) {
			return;
		}
		//查询候选人单据
		DynamicObject[] operateStdRsmArrays = TalentPoolFunHelper.queryCandidateDtArrays(operatedStdRsmIds);
		// Nothing is written when none of the candidates or the pool can be loaded; both checks
		// run before the transaction opens.
		if (0 == operateStdRsmArrays.length) {
			return;
		}

		//查询人才库单据
		DynamicObject[] talentPoolDt = TalentPoolFunHelper.queryTalentPoolDtArrays(ImmutableList.of(addTalentPoolId));
		if (0 == talentPoolDt.length) {
			return;
		}

		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		// The transaction is committed explicitly at the end. Any exception is logged, marked for
		// rollback and rethrown, and the handle is always closed.
		TXHandle txHandle = TX.required();
		try {
			// 储备在离职人才库，需要移除其他库和关系
			if (TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED.equals(addTalentPoolId)) {
				//清除所有的储备
				helper.deleteByFilter(new QFilter[]{new QFilter("stdrsm", "in", operatedStdRsmIds)});
				StandardResumeDataHelper.removeAllStdRsmTalentPool(operatedStdRsmIds);
			}
			// One record is built per loaded candidate, each with its own generated id and the
			// single loaded pool.
			List<DynamicObject> reserveArrays = new ArrayList<>(operateStdRsmArrays.length);
			Arrays.stream(operateStdRsmArrays).forEach(stdRsmDy -> {
				DynamicObject reserve = helper.generateEmptyDynamicObject();
				Date createTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
				reserve.set("id", ORM.create().genLongId(helper.getEntityName()));
				reserve.set("creator", TSCRequestContext.getUserId());
				reserve.set("createtime", createTime);
				reserve.set("modifier", TSCRequestContext.getUserId());
				reserve.set("modifytime", createTime);
				reserve.set("reserveper", TSCRequestContext.getUserId());
				reserve.set("reservetime", createTime);
				reserve.set("talentpool", talentPoolDt[0]);
				reserve.set("stdrsm", stdRsmDy);
				reserveArrays.add(reserve);
			});

			// Saved directly through the helper, not through a save operation with a formId
			// variable.
			helper.save(reserveArrays.toArray(new DynamicObject[0]));

			// 更新储备标识
			Map<Long, List<Long>> poolIdMap = Maps.newHashMapWithExpectedSize(operatedStdRsmIds.size());
			operatedStdRsmIds.forEach(stdRsm -> poolIdMap.put(stdRsm, Lists.newArrayList(addTalentPoolId)));
			StandardResumeDataHelper.updateStdRsmTalentPool(poolIdMap);
			StandardResumeDataHelper.updateStdRsmTalentPool(operatedStdRsmIds);
			StandardResumeDataHelper.updateModifyTime(operatedStdRsmIds);
			txHandle.commit();
		} catch (Exception e) {
			logger.error("saveReserveRecord error ", e);
			txHandle.markRollback();
			throw e;
		} finally {
			txHandle.close();
		}

	}

	public static void saveOneReserveRecord(Long operatedStdRsmId, Long talentPoolId) {
		// Id 0 means nothing is done. A null id throws NullPointerException when it is unboxed.
		if (0L == operatedStdRsmId || 0L == talentPoolId) {
			return;
		}
		List<Long> reserveRecordUidList = Lists.newArrayList(operatedStdRsmId);
		saveReserveRecord(reserveRecordUidList, talentPoolId);
	}

	/**
	 * 获取储备记录中的候选人ID
	 */
	public static Set<Long> queryNotRepeated(DynamicObject[] reserveRecordDtArrays) {
		// Records without a resume are skipped, and duplicate resume ids collapse in the set.
		Set<Long> repeatMainResumeIds = new HashSet<>(reserveRecordDtArrays.length);
		for (DynamicObject dy : reserveRecordDtArrays) {
			if (null != dy.getDynamicObject("stdrsm")) {
				repeatMainResumeIds.add(dy.getDynamicObject("stdrsm").getLong("id"));
			}
		}
		return repeatMainResumeIds;
	}

	/**
	 * 获取候选人的储备记录
	 */
	public static List<Long> getReserveByCandidateId(List<Long> operatedStdRsmIds) {
		// Returns null when the lookup returns null. Otherwise it returns one pool id per record,
		// so a pool shared by several candidates appears more than once.
		DynamicObject[] reserveDy = TalentListDaoHelper.getInstance().getReserveByCandidateId(operatedStdRsmIds);
		if (reserveDy != null) {
			List<Long> talentPoolIds = new ArrayList<>(reserveDy.length);
			for (DynamicObject dy : reserveDy) {
				talentPoolIds.add(dy.getLong("talentpool.id"));
			}
			return talentPoolIds;
		}
		return null;
	}

	/**
	 * 逗号分隔的字符串转成Long集合
	 */
	public static List<Long> stringToLongList(String numString) {
		// Splits on commas, trims and parses each token. An empty or non-numeric token throws
		// NumberFormatException. Collecting to a list keeps the input order even on a parallel
		// stream.
		return Arrays.asList(numString.split(",")).parallelStream().map(id -> (Long.parseLong(id.trim()))).collect(Collectors.toList());
	}

	//列表界面信息提示 1：保存候选人  2：移除
	public static void showPageNotification(IFormView view, boolean flag, String opType) {
		// An opType other than "savetalent" or "removetalent" shows no notification.
		if (flag) {
			if (HRStringUtils.equals(opType, "savetalent")) {
				view.showSuccessNotification(ResManager.loadKDString("候选人储备成功。", "TalentListFunService_29", "tsc-tsirm-business", new Object[0]));
			} else if (HRStringUtils.equals(opType, "removetalent")) {
				view.showSuccessNotification(ResManager.loadKDString("候选人移除成功。", "TalentListFunService_28", "tsc-tsirm-business", new Object[0]));
			}
		} else {
			if (HRStringUtils.equals(opType, "savetalent")) {
				view.showErrorNotification(ResManager.loadKDString("候选人已储备在人才库下，储备失败。", "TalentListFunService_26", "tsc-tsirm-business", new Object[0]));
			} else if (HRStringUtils.equals(opType, "removetalent")) {
				view.showErrorNotification(ResManager.loadKDString("候选人未储备到该人才库，移除失败。", "TalentListFunService_27", "tsc-tsirm-business", new Object[0]));
			}
		}

	}


	/**
	 * 是否在黑名单中
	 */
	public static boolean isStdRsmBlackList(Long stdRsmId) {
		// Returns whatever the black-list status service's validateStatusChange gives for this
		// resume on the "tsirm_stdrsm" entity.
		ResumeStatusService resumeStatusService =
				RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
		resumeStatusService.setEntryNumber("tsirm_stdrsm");
		return resumeStatusService.validateStatusChange(stdRsmId);
	}


	/**
	 * 移除候选人在在职、离职人才库中的储备记录
	 *
	 * @param candidateIds 候选人ID
	 */
	public static void removeNotEmptyReserveRecord(List<Long> candidateIds) {
		// Only records in the ON_JOB_TP_ALLOCATED and DIMI_TP_ALLOCATED pools are matched. They
		// are found by query and then deleted by id.
		QFilter candidateFilter = new QFilter("stdrsm", "in", candidateIds);
		QFilter talentPoolFilter = new QFilter("talentpool", "in",
				ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_reservere");
		DynamicObject[] removeReserveRecordDtArrays = helper.query("id, talentpool, stdrsm", new QFilter[]{talentPoolFilter, candidateFilter});
		helper.delete(Arrays.stream(removeReserveRecordDtArrays).map(v -> v.getLong("id")).toArray());
	}

}
