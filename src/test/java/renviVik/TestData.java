package renviVik;

import android.content.Context;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Shared test data: export-sample.json, a small Export.json holding every table the import reads
 * (inspection 501 "Annual Hull Survey" of "MV Northern Star"; sections 10 "Executive Summary" (T),
 * 20 "Hull and Deck" and 30 "Engine Room" (Q); past inspection 401; SVI report 71 and INA report
 * 72 with deficiency 91). importExport stores it with the inserts of
 * InspectionList.ReadAndInsertJsonData, in the same order.
 */
public final class TestData {
	private TestData() {
	}

	/** The contents of export-sample.json (a fresh object on each call). */
	public static String text() throws Exception {
		try (InputStream in = TestData.class.getClassLoader().getResourceAsStream("export-sample.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static JSONObject json() throws Exception {
		return new JSONObject(text());
	}

	/** Imports export-sample.json as ReadAndInsertJsonData does; the session's inspection becomes 501. */
	public static JSONObject importExport(Context context) throws Exception {
		JSONObject jObj = json();
		DefectListDAO defectListDAO = new DefectListDAO(context);
		SectionsListDAO sectionsListDAO = new SectionsListDAO(context);
		HistoryDAO historyDAO = new HistoryDAO(context);
		CommonDAO commonDAO = new CommonDAO(context);
		new InspectionListDAO(context).insertInspFromLaptop(jObj);
		defectListDAO.insertActionDetailsList(jObj);
		defectListDAO.insertActionProcessList(jObj);
		defectListDAO.insertActionDetailProcessList(jObj);
		defectListDAO.insertPosition(jObj);
		defectListDAO.insertPositionCoveredBy(jObj);
		defectListDAO.insertReportTypeList(jObj);
		defectListDAO.insertReportSeverityList(jObj);
		defectListDAO.insertReportList(jObj);
		defectListDAO.insertDeficienyList(jObj);
		defectListDAO.insertSubCategoryList(jObj);
		sectionsListDAO.insertAdminStructure(jObj);
		sectionsListDAO.insertQuestionsList(jObj);
		sectionsListDAO.insertAnswers(jObj);
		sectionsListDAO.insertSubSections(jObj);
		sectionsListDAO.insertSectionsList(jObj);
		sectionsListDAO.insertRiskScores(jObj);
		sectionsListDAO.insertSectionComments(jObj);
		historyDAO.insertInspHistory(jObj);
		historyDAO.insertInspSubSecHistory(jObj);
		historyDAO.insertInspSecHistory(jObj);
		historyDAO.insertInspQuesHistory(jObj);
		historyDAO.insertSectionHistoryImages(jObj);
		commonDAO.insertImageParameters(jObj);
		commonDAO.insertAttachmentEntity(jObj);
		return jObj;
	}
}
