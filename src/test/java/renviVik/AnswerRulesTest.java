/*
 * Checks, on the imported sample, how answers and comments written through QuestionModel,
 * SectionModel, SubSectionListDAO and CommonDAO change the stored columns. It also checks how they
 * change the validation list, each section's complete flag and the overall completion percentage.
 * validation() and completeFlags() turn the DAO results into short strings, so one assertion
 * covers a whole list. Each step of the first test builds on the data changed before it.
 */
package renviVik;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.SectionModel;
import com.zalranor.inspectionreporttool.ValidationListModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answers written back by the models, and the validation list and completeness they drive. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {
	private Context context;
	private SectionsListDAO sections;
	private CommonDAO common;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestData.importExport(context);
		sections = new SectionsListDAO(context);
		common = new CommonDAO(context);
	}

	private String validation() {
		StringBuilder out = new StringBuilder();
		for (ValidationListModel item : common.getValidationList()) {
			// Each item becomes description:type followed by its error count, e.g. "Engine
			// Room:Q3", joined by spaces; an empty list gives an empty string.
			out.append(item.getDesc()).append(':').append(item.getType()).append(item.getTotalErrorCount()).append(' ');
		}
		return out.toString().trim();
	}

	private String completeFlags() {
		StringBuilder out = new StringBuilder();
		for (SectionModel section : sections.getSectionsList()) {
			// Tab type then complete flag per section in list order, e.g. "TNQNQNAN" for four
			// sections none of which is complete.
			out.append(section.getTabType()).append(section.getIsComplete());
		}
		return out.toString();
	}

	private int percent() {
		return new InspectionListDAO(context).getCompletePercentage();
	}

	@Test
	public void validationAndCompletenessFollowTheAnswers() {
		assertEquals("Executive Summary:T1 Hull and Deck:Q1 Engine Room:Q3 Additional Images:A1", validation());
		ValidationListModel engine = common.getValidationList().get(2);
		assertEquals(1, engine.getNoSecCommentCount());
		assertEquals(1, engine.getQues_count());
		assertEquals(0, engine.getSecImgCount());
		assertEquals("TNQNQNAN", completeFlags());
		assertEquals(45, percent());

		// the mandatory comment of the medium risk score completes Hull and Deck
		sections.getQuestionList("20").get(1).setComment("Patch repair due");
		assertEquals("Executive Summary:T1 Engine Room:Q3 Additional Images:A1", validation());
		assertEquals("TNQYQNAN", completeFlags());
		assertEquals(55, percent());

		// A comment on subsection 1 of section 10 clears the Executive Summary row, and a comment
		// on image 84 clears Additional Images; the flags and percentage rise with them, from 55
		// to 73.
		new SubSectionListDAO(context).getSubSectionsList(10).get(1).setComment("Crew well trained");
		common.updateImageComments("Bridge wing", 84);
		assertEquals("Engine Room:Q3", validation());
		assertEquals("TYQYQNAY", completeFlags());
		assertEquals(73, percent());

		// Emptying the cover comment again brings back the C row ahead of Engine Room.
		common.updateImageComments("", 81);
		assertEquals("Cover Page Image:C1 Engine Room:Q3", validation());
	}

	@Test
	public void eachAnswerKeyWritesItsColumn() {
		QuestionModel question = sections.getQuestionList("30").get(0);
		question.setAnswerId(2);
		question.setRiskScoreId(105);
		question.setSeverityId(12);
		question.setFreeText("n/a");
		question.setComment("Bilge oily");
		// Reloading the list proves each setter wrote its own column. Answering also set
		// IsAnswered to Y and the critical flag to true.
		QuestionModel stored = sections.getQuestionList("30").get(0);
		assertEquals(Integer.valueOf(2), stored.getAnswerId());
		assertEquals(Integer.valueOf(105), stored.getRiskScoreId());
		assertEquals(12, stored.getSeverityId());
		assertEquals("n/a", stored.getFreeText());
		assertEquals("Bilge oily", stored.getComment());
		assertEquals("Y", stored.getIsAnswered());
		assertEquals(true, stored.getIsCriticalScore());
		stored.setSeverityId(0);
		// Zero is stored too and does not leave the earlier 12 in place.
		assertEquals(0, sections.getQuestionList("30").get(0).getSeverityId());

		SectionModel engine = sections.getSectionDetails("30");
		engine.setComments("Clean");
		engine.setRisk_Rating(2.5);
		assertEquals("Clean", sections.getSectionDetails("30").getComments());
		// The section list, index 2 being Engine Room, shows the 2.5 rating with its colour code,
		// and the average comes back as the string "2".
		SectionModel listed = sections.getSectionsList().get(2);
		assertEquals(2.5, listed.getRisk_Rating(), 0);
		assertEquals("#F5A623", listed.getColour_code());
		assertEquals("2", common.getRiskScoreAverage());
	}
}
