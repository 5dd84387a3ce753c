/*
 * Imports the sample export before each test, then reads it back through the DAOs the screens use.
 * It changes images, audio and sections through CommonDAO, and builds the report with IRPdfWriter
 * to check its text, image count and layout with iText's reader. The image tests rely on ids from
 * the sample: 81 is the cover, 82 and 83 are section images, 84 is the additional photo and 85 is
 * a question image.
 */
package renviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;
import com.zalranor.inspectionreporttool.AnswerMappingModel;
import com.zalranor.inspectionreporttool.InspectionModel;
import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.R;
import com.zalranor.inspectionreporttool.SectionModel;

import helperClass.IRPdfWriter;
import helperClass.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An Export.json stored and read back as the screens read it, and the report PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportAndReportTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestData.importExport(context);
	}

	@Test
	public void importedExportReadsBackAsTheScreensShowIt() {
		// The import also makes 501 the session's current inspection.
		assertEquals(501L, new SessionManager(context).getInspecID());
		InspectionModel insp = new InspectionListDAO(context).getInspection(501);
		assertEquals(501L, insp.getId());
		assertEquals(81L, insp.getImageId());
		assertEquals("Annual Hull Survey", insp.getName());
		assertEquals("MV Northern Star", insp.getVesselName());
		// The stored file name is read back as a path under external storage in
		// VesselInspection/Images.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "VesselInspection/Images/cover.jpg").getPath(),
				insp.getFilePath());

		// overview: T first, then Q by sort order, then the additional photos entry
		ArrayList<SectionModel> sections = new SectionsListDAO(context).getSectionsList();
		assertEquals(4, sections.size());
		assertEquals("T", sections.get(0).getTabType());
		SectionModel hull = sections.get(1);
		assertEquals("Hull and Deck", hull.getDesc());
		assertEquals(61L, hull.getSec_Main_Comm_Id());
		assertEquals(2.0, hull.getRisk_Rating(), 0);
		assertEquals("#F8E71C", hull.getColour_code());
		assertEquals(401L, hull.getCritical_insp_id());
		assertEquals("2", hull.getImgTotal());
		assertEquals("N", hull.getIsComplete());
		assertEquals("A", sections.get(3).getTabType());

		// questionnaire, answers and history
		SectionsListDAO dao = new SectionsListDAO(context);
		List<QuestionModel> questions = dao.getQuestionList("20");
		assertEquals(2, questions.size());
		assertEquals(Integer.valueOf(1), questions.get(0).getAnswerId());
		assertEquals(Integer.valueOf(101), questions.get(0).getRiskScoreId());
		assertEquals(11, questions.get(0).getSeverityId());
		assertEquals("Y", questions.get(0).getIsAnswered());
		assertEquals("N", questions.get(1).getIsAnswered());
		// A help text comes back as an empty string, not null.
		assertEquals("", questions.get(1).getHelpText());
		List<AnswerMappingModel> answers = dao.getAnswerList("20", "2001");
		assertEquals("Yes", answers.get(0).getName());
		assertEquals("No", answers.get(1).getName());
		// Answers are looked up by section and question id; question 2002's first answer has code
		// TE.
		assertEquals("TE", dao.getAnswerList("20", "2002").get(0).getCode());
		assertEquals("Crew", new SubSectionListDAO(context).getSubSectionsList(10).get(1).getSectionName());
		HistoryDAO history = new HistoryDAO(context);
		assertEquals("Hatch seals worn", history.getSectionHistory(20).get(0).getSectionComments());
		assertEquals("No", history.getQuesHistory(401, 20).get(0).getAnswerName());
		assertEquals("hist1.jpg", history.getSecHistoryImages(401, 20).get(0).getFile_name());
		assertEquals(3, new CommonDAO(context).fetchSectionImages(61).size());
	}

	@Test
	public void imageChangesKeepOtherImagesAndRecordings() {
		CommonDAO common = new CommonDAO(context);
		// multi-select delete of the question image renumbers the section images only
		common.deleteMultipleImages(new ArrayList<>(Arrays.asList(common.fetchImage(85))));
		assertEquals(1, common.fetchImage(82).getIndex());
		assertEquals(2, common.fetchImage(83).getIndex());
		// The cover keeps index 1, so the renumbering after deleting 85 does not reach it.
		assertEquals(1, common.fetchCoverImage().getIndex());

		// deleting image 84 keeps the voice notes of a question whose row id is also 84
		common.insertAudio(84, "IMG", "", 1, "img84.3gp", "00:05");
		common.insertAudio(84, "QUES", "", 1, "ques84.3gp", "00:07");
		common.deleteImage(84);
		assertEquals(0, common.fetchAudioFiles(84, "IMG").size());
		assertEquals(1, common.fetchAudioFiles(84, "QUES").size());

		// with the cover removed the inspection keeps its id and has no cover image
		InspectionListDAO inspections = new InspectionListDAO(context);
		// REM drops the cover: the vessel image lookup then gives null while the inspection row
		// stays.
		common.updateCoverImage(common.fetchCoverImage(), "REM");
		assertNull(inspections.fetchInspectionVesselImage(501));
		assertEquals(501L, inspections.getInspection(501).getId());
	}

	@Test
	public void deletedSectionTakesItsImagesAndRecordings() {
		CommonDAO common = new CommonDAO(context);
		common.insertAudio(61, "SEC", "", 1, "sec61.3gp", "00:04");
		common.insertAudio(82, "IMG", "", 1, "img82.3gp", "00:03");
		// Deleting section 20 also removes the audio of its main comment 61 and of its image 82,
		// and image 82 itself; fetchSectionImages(61) still finds one row, and three sections
		// remain.
		common.deleteSectionData(new ArrayList<>(Arrays.asList(20)));
		assertEquals(0, common.fetchAudioFiles(61, "SEC").size());
		assertEquals(0, common.fetchAudioFiles(82, "IMG").size());
		assertNull(common.fetchImage(82));
		assertEquals(1, common.fetchSectionImages(61).size());
		assertEquals(3, new SectionsListDAO(context).getSectionsList().size());
	}

	/** Writes the report with two of the imported images on the device: a section image and the additional photo. */
	private File report() throws Exception {
		File images = new File(Environment.getExternalStorageDirectory(), "VesselInspection/Images");
		images.mkdirs();
		for (String name : new String[] { "hatch1.jpg", "bridge.jpg" }) {
			try (InputStream in = context.getResources().openRawResource(R.drawable.bsmlogo)) {
				// Files.copy fails if the target exists, so report() can run only once per test;
				// both names get the bsmlogo drawable's bytes.
				Files.copy(in, new File(images, name).toPath());
			}
		}
		File pdf = new File(context.getFilesDir(), "report.pdf");
		new IRPdfWriter().createPDF(context, pdf);
		return pdf;
	}

	@Test
	public void reportPdfHoldsTheInspection() throws Exception {
		File pdf = report();
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		}
		reader.close();
		// Whitespace runs collapse to one space, so phrases split across lines still match.
		String all = text.toString().replaceAll("\\s+", " ");
		for (String expected : new String[] { "ANNUAL HULL SURVEY", "MV Northern Star", "Rotterdam", "Index",
				"Executive Summary", "Vessel in fair condition.", "Score Summary", "Hull and Deck", "Engine Room",
				"Medium Risk", "Are the hatch covers weathertight?", "Yes", "Checked all six hatches",
				"Rust patches on port side", "Deck generally sound", "Hull Survey", "03/15/2023", "J. Smith",
				"Additional Photos", "Page 2" }) {
			assertTrue(expected + " missing in:\n" + all, all.contains(expected));
		}
		// the additional photos entry of the overview is not a rated section
		// the logo, the section image and the additional photo
		String raw = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		// ISO_8859_1 maps each byte to one char, so the marker survives the decode. A split limit
		// of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence, even one
		// at the very end.
		assertEquals(3, raw.split("/Subtype/Image", -1).length - 1);
		assertTrue(all, all.contains("4 Engine Room 0.0 Average rating 1 ") && !all.contains("null"));
	}

	@Test
	public void reportPhotoWithoutItsFileKeepsItsRowAndAccentsPrint() throws Exception {
		// Adds an APH photo for inspection 501 whose file report() never creates, with an accented
		// comment.
		new CommonDAO(context).insertImage(501, 2, "lost.jpg", "Davit corrodé", "APH", null);
		PdfReader reader = new PdfReader(report().getPath());
		Map<String, Float> left = new HashMap<>();
		// Only the last page is parsed. Each text chunk's baseline start x is kept under its
		// trimmed text, and a later chunk with the same text overwrites an earlier one.
		new PdfReaderContentParser(reader).processContent(reader.getNumberOfPages(), new RenderListener() {
			public void renderText(TextRenderInfo info) {
				left.put(info.getText().trim(), info.getBaseline().getStartPoint().get(Vector.I1));
			}

			public void beginTextBlock() {
			}

			public void endTextBlock() {
			}

			public void renderImage(ImageRenderInfo info) {
			}
		});
		reader.close();
		// the photo's comment stands under the Comment header
		assertTrue(left.toString(), left.containsKey("Davit corrodé"));
		// Within 5 points of the Comment header's x counts as the same column; a missing header
		// gives null, and its unboxing throws.
		assertEquals(left.get("Comment"), left.get("Davit corrodé"), 5f);
	}
}
