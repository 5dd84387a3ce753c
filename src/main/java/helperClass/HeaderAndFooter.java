package helperClass;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import com.zalranor.inspectionreporttool.InspectionModel;

import renviVik.InspectionListDAO;

/**
 * The report's page event: from the second page on, a header with the inspection's title and
 * vessel above the "art" box and a footer with the page number below it. The cover page has
 * neither.
 */
public class HeaderAndFooter extends PdfPageEventHelper {
	private final String header;
	private final Font font = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);

	public HeaderAndFooter(Context context) {
		// The inspection is read once, when the event is created, and the same header serves every
		// page.
		InspectionModel inspection = new InspectionListDAO(context)
				.getInspection(new SessionManager(context).getInspecID());
		String title = inspection.getName() == null ? "" : inspection.getName();
		String vessel = inspection.getVesselName() == null ? "" : inspection.getVesselName();
		// E.g. "Title - Vessel"; without a vessel name, just the title.
		header = vessel.isEmpty() ? title : title + " - " + vessel;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// Page 1 is the cover and gets neither header nor footer.
		if (writer.getPageNumber() <= 1) {
			return;
		}
		// Expects the writer to have an "art" box. The header sits 20 points above it and the
		// footer 18 points below it.
		Rectangle art = writer.getBoxSize("art");
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(header, font),
				art.getLeft(), art.getTop() + 20, 0);
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
				new Phrase("Page " + writer.getPageNumber(), font),
				(art.getLeft() + art.getRight()) / 2, art.getBottom() - 18, 0);
	}
}
