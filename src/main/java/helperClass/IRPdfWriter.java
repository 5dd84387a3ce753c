/*
 * Builds an A4 inspection report PDF with iText from the current inspection's data, which it reads
 * through the DAO classes. createPDF opens the document and loads the font, then calls the page
 * builders in a fixed order: cover, index, executive summary, score summary, one page per question
 * section, and additional photos. The builders share state through fields: generateIndexpage loads
 * and filters sectionList, and every later page reads it, so it must run first. Cells are made by
 * custompdfcontent, which leaves its result in the CellContent or linespace field for the caller
 * to add, while LoadImage adds its image cell to the given table itself. Most builders catch any
 * Exception and log it, so a failure cuts that page short while later pages are still attempted;
 * the cover page catches only DocumentException and IOException.
 */
package helperClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalranor.inspectionreporttool.ImageModel;
import com.zalranor.inspectionreporttool.InspectionModel;
import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.R;
import com.zalranor.inspectionreporttool.RiskScoreModel;
import com.zalranor.inspectionreporttool.SectionModel;
import com.zalranor.inspectionreporttool.SubSectionsModel;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import renviVik.CommonDAO;
import renviVik.HistoryDAO;
import renviVik.InspectionListDAO;
import renviVik.SectionsListDAO;
import renviVik.SubSectionListDAO;

/**
 * Instances are stateful: createPDF assigns the context, DAOs, session, fonts and colors that
 * every other method reads, so the public page methods only work when called from createPDF or
 * after it has set those fields.
 */
public class IRPdfWriter {

    /**
     * Table currently being filled; each block of the report replaces it with a new PdfPTable
     * after the previous one has been added to the document and flushed.
     */
    PdfPTable _pdfPTable;
    /**
     * Relative column widths for the next table; iText scales them to the available width, so {80,
     * 20} gives the first column four fifths of it.
     */
    float[] columnWidths;
    InspectionListDAO inspectionDAO;
    SectionsListDAO sectionDAO;
    InspectionModel inspectionModel;
    SectionModel sectionModel;
    /**
     * Sections loaded and filtered by generateIndexpage; their order sets the numbers shown in the
     * index, the score summary, the section page headings and the additional photos heading.
     */
    ArrayList<SectionModel> sectionList;
    ArrayList<SubSectionsModel> subsectionList;
    ArrayList<QuestionModel> sectionQuestionList;
    ArrayList<ImageModel> sectionImages;
    ArrayList<InspectionModel> inspectionHistoryList;
    HistoryDAO historyDAO;
    ArrayList<ImageModel> pdfImages;
    /**
     * Bold fonts for cell titles and page headings; like font they are shared objects whose size
     * is changed in place, so each builder sets the size it needs before making cells.
     */
    Font fontTitle, pagetitle;
    ArrayList<RiskScoreModel> riskscorelist;
    /**
     * Regular text font, resized in place by several builders, for example to 15 at the start of
     * the cover page and to 10 on the index.
     */
    Font font, customFont;
    /**
     * Scratch objects for turning an Android bitmap into a PDF image cell; the cover logo code and
     * LoadImage overwrite them for every image.
     */
    Image img;
    ByteArrayOutputStream stream;
    Bitmap bitmap;
    PdfPCell image;
    FileUploadDownload fileUploadDownload;
    Context context;
    /**
     * Output of custompdfcontent when it is asked for a paragraph instead of a cell.
     */
    Paragraph linespace;
    String content;

    /**
     * Colors for header backgrounds and light cell borders, set in createPDF only after the cover
     * page is built.
     */
    BaseColor tabletitle, tableborder;
    FileOutputStream fileoutput;
    PdfWriter pdfwriter;
    SubSectionListDAO subsectionDAO;
    CommonDAO commonDAO;
    SessionManager session;
    /**
     * Output of custompdfcontent: each call replaces it with a new cell, so a caller must adjust
     * and add it before making the next one.
     */
    PdfPCell CellContent;

    /**
     * Writes the whole report into file; the context is kept in a field for resource lookups and
     * passed to each DAO and to the session, which supplies the inspection id and the user name.
     */
    public void createPDF(Context _context, File file) {
        session = new SessionManager(_context);
        inspectionDAO = new InspectionListDAO(_context);
        commonDAO = new CommonDAO(_context);
        sectionDAO = new SectionsListDAO(_context);
        subsectionDAO = new SubSectionListDAO(_context);
        historyDAO = new HistoryDAO(_context);
        fileUploadDownload = new FileUploadDownload(_context);
        Document doc = new Document();
        context = _context;
        try {
            // The writer is bound to the document before it opens, so everything added later is
            // written into this file stream.
            fileoutput = new FileOutputStream(file);
            pdfwriter = PdfWriter.getInstance(doc, fileoutput);
            // Page size and margins are set before doc.open() so they apply from the first page:
            // left 50, right 45, top 50 and bottom 100 points.
            doc.setPageSize(PageSize.A4);
            doc.setMargins(50, 45, 50, 100);
            doc.setMarginMirroring(false);
            // The page event and the art box are registered on the writer before opening so the
            // event is notified for every page, the cover included.
            HeaderAndFooter events = new HeaderAndFooter(_context);
            pdfwriter.setBoxSize("art", new Rectangle(65, 54, 490, 688));
            pdfwriter.setPageEvent(events);
            doc.open();
            // The font is loaded from the app assets with Identity-H encoding and embedded in the
            // file, so text is written by glyph and renders the same on any reader.
            BaseFont bf = BaseFont.createFont("assets/font/arial.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            customFont = new Font(bf, 10, Font.NORMAL, BaseColor.BLACK);
            fontTitle = new Font(bf, 15, Font.BOLD, BaseColor.BLACK);
            font = new Font(bf, 10, Font.NORMAL, BaseColor.BLACK);
            // The cover uses only font and fontTitle; the table colors and pagetitle are created
            // after it, before the pages that need them.
            generateCoverPage(doc);
            doc.newPage();
            tabletitle = new BaseColor(176, 224, 230);
            tableborder = new BaseColor(211, 211, 211);
            pagetitle = new Font(bf, 14, Font.BOLD, BaseColor.BLACK);
            // generateIndexpage has to come before the remaining builders because it is the one
            // that fills sectionList.
            generateIndexpage(doc);
            doc.newPage();
            generateSummarypage(doc);
            doc.newPage();
            generateriskFactorsummaryPage(doc);
            doc.newPage();
            // generatesectionPage ends each printed section with its own page break, so no extra
            // break is added before the additional photos page.
            generatesectionPage(doc);
            generateAdditionalpage(doc);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            // Closing in finally runs after success and after a caught error alike, so whatever
            // was added up to the failure is finished into the file.
            doc.close();
        }
    }


    /**
     * Lays out the cover as two tables: a two-column block with the company name, logo, inspection
     * name, vessel name and inspection photo, then a three-column block of period, place and
     * preparer.
     */
    public void generateCoverPage(Document doc) {
        try {
            font.setSize(15);


            // The inspection shown on the cover is the one whose id the session holds.
            inspectionModel = inspectionDAO.getInspection(session.getInspecID());
            // Row layout with widths 80/20: a spacer across both columns, then the company name
            // beside the logo, whose rowspan of 2 also covers the inspection name row, then the
            // vessel name beside an empty cell.
            columnWidths = new float[]{80, 20};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("", "PCell", 100, 0, 0, "HACenter", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            fontTitle.setSize(10);
            custompdfcontent("Harbor Fleet Services", "PCell", 20, 0, 2, "HACentre", fontTitle);
            _pdfPTable.addCell(CellContent);
            stream = new ByteArrayOutputStream();
            // The logo comes from app resources and is re-encoded as JPEG at quality 100 because
            // Image.getInstance reads encoded image bytes, not an Android Bitmap.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bsmlogo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            img = Image.getInstance(stream.toByteArray());
            image = new PdfPCell();
            image.setRowspan(2);
            image.addElement(img);
            image.setHorizontalAlignment(Element.ALIGN_CENTER);
            image.setVerticalAlignment(Element.ALIGN_MIDDLE);
            image.rectangle(100, 100);
            image.setBorderWidth(0);
            _pdfPTable.addCell(image);
            // The bitmap is recycled only after its JPEG bytes were taken from stream, releasing
            // its pixel memory.
            bitmap.recycle();
            fontTitle.setSize(26);
            custompdfcontent(inspectionModel.getName().toUpperCase(), "PCell", 30, 0, 2, "HACenter", fontTitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            _pdfPTable.addCell(CellContent);
            fontTitle.setSize(12);
            custompdfcontent(inspectionModel.getVesselName(), "PCell", 20, 0, 2, "HACenter", fontTitle);
            _pdfPTable.addCell(CellContent);

            custompdfcontent("", "PCell", 20, 0, 0, "HACenter", null);
            _pdfPTable.addCell(CellContent);
            // Spacer across both columns between the vessel name and the inspection photo.
            custompdfcontent("", "PCell", 30, 0, 0, "HACenter", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);

            // The inspection photo, decoded with a target of 300 by 300, fills the first column
            // with no border, and the empty cell after it completes the row in the second column.
            LoadImage(inspectionModel.getFilePath(), 100, 300, 300, 1, _pdfPTable, 0, 100);

            custompdfcontent("", "PCell", 20, 0, 0, "HACenter", null);
            _pdfPTable.addCell(CellContent);
            _pdfPTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
            // Adding and then flushing the table lets the next block be built in the same field.
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
            // Second block: each row is a bold label, its value, and an empty third cell; the
            // first row is a 15-point spacer across all three columns.
            columnWidths = new float[]{30, 40, 30};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("", "PCell", 15, 0, 0, "HACenter", null);
            CellContent.setColspan(3);
            _pdfPTable.addCell(CellContent);
            fontTitle.setSize(11);
            custompdfcontent("Inspection Period:", "PCell", 20, 0, 2, "HALeft", fontTitle);
            _pdfPTable.addCell(CellContent);
            font.setSize(11);
            // The period is printed as the commence date, a dash, then the completed date, exactly
            // as the model returns them.
            custompdfcontent(inspectionModel.getCommenceDate() + " - " + inspectionModel.getCompletedDate(), "PCell", 20, 0, 2, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HACenter", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Inspection Place:", "PCell", 20, 0, 2, "HALeft", fontTitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent(inspectionModel.getPlace(), "PCell", 20, 0, 2, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HACenter", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Prepared by:", "PCell", 20, 0, 2, "HALeft", fontTitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent(session.getUserName(), "PCell", 20, 0, 2, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HACenter", null);
            _pdfPTable.addCell(CellContent);
            _pdfPTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
            // The "Para" type builds an empty paragraph into linespace instead of a cell, which is
            // then added after the cover tables.
            custompdfcontent("", "Para", 20, 0, 0, "HACenter", null);
            doc.add(linespace);
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (IOException e) {
            Log.e("PDFCreator", "ioException:" + e);
        }

    }

    /**
     * Loads the section list that later pages reuse, then prints the index: a heading row, one row
     * per section with its number, and a fixed annex list.
     */
    public void generateIndexpage(Document doc) {
        try {
            sectionList = sectionDAO.getSectionsList();
            // The list ends with the additional photos entry, which has its own page below.
            sectionList.removeIf(section -> section.getTabType().equals("A"));
            columnWidths = new float[]{10, 90};
            _pdfPTable = new PdfPTable(columnWidths);
            // The index heading is numbered 0, the executive summary 1 and the score summary 2,
            // matching the numbers hard-coded on those pages.
            custompdfcontent("0", "PCell", 30, 0, 2, "HACenter", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Index", "PCell", 30, 0, 2, "HALeft", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 30, 0, 0, "HALeft", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);

            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            columnWidths = new float[]{80, 20};
            _pdfPTable = new PdfPTable(columnWidths);
            font.setSize(10);
            // Numbering: the first section gets 1 and is followed by the score summary entry at 2,
            // so every later section i gets i + 2; with three sections the rows read 1, 2, 3, 4,
            // the same numbers used by the section headings and the score summary.
            for (int i = 0; i < sectionList.size(); i++) {
                if (i == 0) {
                    custompdfcontent(sectionList.get(i).getDesc(), "PCell", 20, 1, 2, "HALeft", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);

                    _pdfPTable.addCell(CellContent);
                    custompdfcontent((i + 1) + "", "PCell", 20, 1, 2, "HARight", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("Risfactor", "PCell", 20, 1, 2, "HALeft", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("2", "PCell", 20, 1, 2, "HARight", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);
                    _pdfPTable.addCell(CellContent);
                } else {
                    custompdfcontent(sectionList.get(i).getDesc(), "PCell", 20, 1, 2, "HALeft", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent((i + 2) + "", "PCell", 20, 1, 2, "HARight", font);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBorderColor(BaseColor.LIGHT_GRAY);
                    _pdfPTable.addCell(CellContent);
                }
            }
            custompdfcontent("", "PCell", 50, 0, 0, "HALeft", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            // Annex block in two columns: the heading sits in the narrow first column with the
            // default font, and each item is placed in the second column behind an empty first
            // cell.
            columnWidths = new float[]{10, 90};
            _pdfPTable = new PdfPTable(columnWidths);
            fontTitle.setSize(10);
            custompdfcontent("Annex", "PCell", 20, 0, 2, "HALeft", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
            _pdfPTable.addCell(CellContent);
            font.setSize(10);
            custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Ship particulars", "PCell", 20, 0, 2, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Crew appraisals", "PCell", 20, 0, 2, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HALeft", null);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Terms and Conditions", "PCell", 20, 0, 0, "HALeft", font);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
        }

    }

    /**
     * Prints the executive summary from the subsections of the first entry in sectionList, so
     * generateIndexpage must have run; with an empty list get(0) throws and the catch below logs
     * it, leaving the page empty.
     */
    public void generateSummarypage(Document doc) {
        try {
            subsectionList = subsectionDAO.getSubSectionsList(sectionList.get(0).getId());
            columnWidths = new float[]{10, 90};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("1", "PCell", 30, 0, 2, "HACenter", pagetitle);
            CellContent.setBackgroundColor(tabletitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Executive Summary", "PCell", 30, 0, 2, "HALeft", pagetitle);
            CellContent.setBackgroundColor(tabletitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            columnWidths = new float[]{100};
            _pdfPTable = new PdfPTable(columnWidths);
            fontTitle.setSize(10);
            font.setSize(10);
            // Each subsection becomes four rows of a one-column table: its name in bold, a small
            // gap, its description in a bordered box at least 200 points tall, and another gap.
            for (int i = 0; i < subsectionList.size(); i++) {
                custompdfcontent(subsectionList.get(i).getSectionName() + " :", "PCell", 20, 0, 2, "HALeft", fontTitle);
                _pdfPTable.addCell(CellContent);
                custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
                _pdfPTable.addCell(CellContent);
                content = subsectionList.get(i).getDesc();
                // A null font keeps iText's default font in the Phrase instead of the embedded
                // one.
                custompdfcontent(content, "PCell", 200, 1, 2, "HALeft", null);
                _pdfPTable.addCell(CellContent);
                custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
                _pdfPTable.addCell(CellContent);
            }
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
            doc.newPage();
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
        }

    }


    /**
     * Prints page 2: the rating of each section with their average, a legend of risk scores, and a
     * table of earlier inspections from the history DAO.
     */
    public void generateriskFactorsummaryPage(Document doc) {
        try {
            riskscorelist = sectionDAO.getScoreList();
            inspectionHistoryList = historyDAO.getInspectionHistoryDetails();
            // Sum of the ratings listed below, divided by count for the average.
            Double Total = 0.0;
            columnWidths = new float[]{10, 90};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("2", "PCell", 30, 0, 2, "HACenter", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Score Summary", "PCell", 30, 0, 2, "HALeft", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);

            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            // Three columns for the rating table: group number, section name and rating, after a
            // thin spacer across all three.
            columnWidths = new float[]{15, 65, 20};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
            CellContent.setColspan(3);
            _pdfPTable.addCell(CellContent);

            custompdfcontent("GroupNo", "PCell", 20, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Group", "PCell", 20, 1, 2, "HALeft", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Rating", "PCell", 20, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);

            int count = 0;
            // The loop starts at 1 because the first section is the executive summary, which gets
            // no rating row; the group number i + 2 matches the section's number in the index.
            for (int i = 1; i < sectionList.size(); i++) {
                custompdfcontent((i + 2) + "", "PCell", 20, 1, 2, "HACenter", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent("  " + sectionList.get(i).getDesc(), "PCell", 20, 1, 2, "HALeft", font);
                _pdfPTable.addCell(CellContent);
                double rating = sectionList.get(i).getRisk_Rating();
                if (rating == 0) {
                    rating = 0;
                }
                // Every listed rating counts toward Total and count, zeros included, so a zero
                // lowers the average.
                Total += rating;
                // The rating prints as a double, so 3 appears as 3.0, followed by a space and 2
                // points of right padding.
                custompdfcontent(String.valueOf(rating) + " ", "PCell", 20, 1, 2, "HARight", font);
                CellContent.setPaddingRight(2f);
                _pdfPTable.addCell(CellContent);
                count++;
            }
            // A 1-point cell across all columns whose black bottom border draws a rule under the
            // rating rows.
            custompdfcontent("", "PCell", 1, 0, 0, "HALeft", null);
            CellContent.setBorderWidthBottom(1f);
            CellContent.setBorderColorBottom(BaseColor.BLACK);
            CellContent.setColspan(3);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HALeft", null);
            _pdfPTable.addCell(CellContent);

            custompdfcontent("Average rating", "PCell", 20, 0, 2, "HARight", fontTitle);
            _pdfPTable.addCell(CellContent);

            // The average is rounded to a whole number: ratings 3, 4 and 4 give 11 over count 3,
            // which is 3.67 and prints as 4. When Total is 0 the division is skipped, which also
            // covers count 0 when sectionList holds a single section.
            custompdfcontent(((int) Math.round(Total > 0 ? Total / count : Total)) + " ", "PCell", 20, 0, 2, "HACenter", font);

            CellContent.setPaddingRight(2f);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 20, 0, 0, "HALeft", null);
            CellContent.setColspan(3);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            // Legend table: a bold heading row, a gap, then a header row of risk score and rating.
            columnWidths = new float[]{80, 20};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("Legend :", "PCell", 20, 0, 2, "HALeft", fontTitle);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Risk Score", "PCell", 20, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Rating", "PCell", 20, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            // Each risk score adds a row with its name on the left and its code right-aligned.
            for (int i = 0; i < riskscorelist.size(); i++) {
                custompdfcontent(riskscorelist.get(i).getName(), "PCell", 20, 1, 2, "HALeft", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent(riskscorelist.get(i).getCode(), "PCell", 5, 1, 2, "HARight", font);
                _pdfPTable.addCell(CellContent);
            }
            custompdfcontent("", "PCell", 10, 0, 2, "HARight", font);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Inspection History:", "PCell", 20, 0, 2, "HALeft", fontTitle);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            // Six columns for the history table; the last one, Result, gets an empty cell in every
            // row.
            columnWidths = new float[]{20, 20, 30, 8, 13, 10};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("Inspection Title", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Raised On", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Inspection By", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Role", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Report Score", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Result", "PCell", 23, 1, 2, "HACenter", fontTitle);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);

            for (int i = 0; i < inspectionHistoryList.size(); i++) {

                custompdfcontent(inspectionHistoryList.get(i).getName(), "PCell", 23, 1, 2, "HACenter", font);
                _pdfPTable.addCell(CellContent);
                // The stored commence date string is parsed with Date.parse and reprinted as
                // month/day/year with a 12-hour clock and AM/PM; a string it cannot parse throws,
                // and the catch below then drops the rest of the history table.
                custompdfcontent(new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").format(new Date(Date.parse(inspectionHistoryList.get(i).getCommenceDate()))), "PCell", 23, 1, 2, "HACenter", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent(inspectionHistoryList.get(i).getInspectedBy(), "PCell", 23, 1, 2, "HALeft", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent(inspectionHistoryList.get(i).getRole(), "PCell", 23, 1, 2, "HALeft", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent(inspectionHistoryList.get(i).getReportScore() + "", "PCell", 23, 1, 2, "HARight", font);
                _pdfPTable.addCell(CellContent);
                custompdfcontent("", "PCell", 23, 1, 2, "HACenter", fontTitle);
                _pdfPTable.addCell(CellContent);
            }

            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
        }

    }


    /**
     * Gives each section with tab type "Q" its own page: a numbered heading, the section comments,
     * up to two photos with captions, and a table of questions and answers.
     */
    public void generatesectionPage(Document doc) {
        try {
            // Sections of other tab types print nothing here but still take a number, since the
            // heading uses the list index i.
            for (int i = 0; i < sectionList.size(); i++) {
                if (sectionList.get(i).getTabType().equals("Q")) {
                    // Details and questions are fetched by section id, while the images are looked
                    // up through the main comment id from the section details.
                    sectionModel = sectionDAO.getSectionDetails(String.valueOf(sectionList.get(i).getId()));
                    sectionImages = commonDAO.fetchpdfSectionImages(sectionModel.getSec_Main_Comm_Id());
                    sectionQuestionList = sectionDAO.getpdfSectionQuestionList(String.valueOf(sectionList.get(i).getId()));
                    columnWidths = new float[]{10, 90};
                    _pdfPTable = new PdfPTable(columnWidths);
                    // Section headings use 12 points; the change stays on the shared font, so the
                    // additional photos heading printed afterwards is also 12.
                    pagetitle.setSize(12);
                    custompdfcontent((i + 2) + "", "PCell", 30, 0, 2, "HACenter", pagetitle);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBackgroundColor(tabletitle);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent(sectionList.get(i).getDesc(), "PCell", 30, 0, 2, "HALeft", pagetitle);
                    CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    CellContent.setBackgroundColor(tabletitle);
                    _pdfPTable.addCell(CellContent);

                    custompdfcontent("", "PCell", 10, 0, 0, "HALeft", null);
                    CellContent.setColspan(2);
                    _pdfPTable.addCell(CellContent);
                    doc.add(_pdfPTable);
                    _pdfPTable.flushContent();


                    // One-column table for the comments: a bold label, a small gap, then the
                    // comment text in a bordered box at least 150 points tall.
                    _pdfPTable = new PdfPTable(1);
                    custompdfcontent("Comments:", "PCell", 20, 0, 2, "HAMiddle", fontTitle);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("", "PCell", 3, 0, 0, "HALeft", null);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent(sectionModel.getComments(), "PCell", 150, 1, 2, "HALeft", font);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
                    _pdfPTable.addCell(CellContent);
                    doc.add(_pdfPTable);
                    _pdfPTable.flushContent();

                    // Photo grid of 47/6/47: photo, gap, photo on the first row and their captions
                    // on the second, six cells in either branch below.
                    columnWidths = new float[]{47, 6, 47};
                    _pdfPTable = new PdfPTable(columnWidths);
                    if (sectionImages.size() > 0) {
                        // Only the first two images of the section are shown; any further ones are
                        // not printed on this page.
                        LoadImage(sectionImages.get(0).getFile_path(), 100, 200, 200, 1, _pdfPTable, 0, 0);
                        custompdfcontent("", "PCell", 50, 0, 0, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                        // With a single image, the right-hand photo and caption cells stay empty
                        // so both rows still have three cells.
                        if (sectionImages.size() > 1) {
                            LoadImage(sectionImages.get(1).getFile_path(), 100, 200, 200, 1, _pdfPTable, 0, 0);
                        } else {
                            custompdfcontent("", "PCell", 50, 0, 0, "HALeft", null);
                            _pdfPTable.addCell(CellContent);
                        }
                        custompdfcontent(sectionImages.get(0).getFile_desc(), "PCell", 20, 1, 2, "HALeft", font);
                        CellContent.setBorderColor(tableborder);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                        if (sectionImages.size() > 1) {
                            custompdfcontent(sectionImages.get(1).getFile_desc(), "PCell", 20, 1, 2, "HALeft", font);
                            CellContent.setBorderColor(tableborder);
                        } else {
                            custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);

                        }
                        _pdfPTable.addCell(CellContent);

                    } else {

                        // With no images, LoadImage gets a null path; any exception there is
                        // logged inside LoadImage and that cell is then not added.
                        LoadImage(null, 100, 100, 50, 0, _pdfPTable, 0, 0);
                        custompdfcontent("", "PCell", 25, 0, 0, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                        LoadImage(null, 100, 100, 50, 0, _pdfPTable, 0, 0);
                        custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                    }
                    custompdfcontent("", "PCell", 5, 0, 0, "HALeft", null);
                    _pdfPTable.addCell(CellContent);

                    doc.add(_pdfPTable);
                    _pdfPTable.flushContent();
                    // Question table of number, question and answer columns, after a 40-point
                    // spacer across all three.
                    columnWidths = new float[]{13, 67, 20};
                    _pdfPTable = new PdfPTable(columnWidths);
                    custompdfcontent("", "PCell", 40, 0, 0, "HAMiddle", null);
                    CellContent.setColspan(3);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("No", "PCell", 20, 1, 2, "HALeft", fontTitle);
                    CellContent.setBackgroundColor(tabletitle);
                    CellContent.setBorderWidthBottom(0.5f);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("Question", "PCell", 20, 1, 2, "HALeft", fontTitle);
                    CellContent.setBorderWidthBottom(0.5f);
                    CellContent.setBackgroundColor(tabletitle);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("Answer", "PCell", 20, 1, 2, "HALeft", fontTitle);
                    CellContent.setBorderWidthBottom(0.5f);
                    CellContent.setBackgroundColor(tabletitle);
                    _pdfPTable.addCell(CellContent);
                    // Each question adds a row of number, question text and answer, an optional
                    // comment row, then a 1-point separator row; outer left and right borders are
                    // 1 point and inner ones 0.5, so the table reads as one framed box.
                    for (int j = 0; j < sectionQuestionList.size(); j++) {
                        custompdfcontent((j + 1) + "  ", "PCell", 20, 0, 2, "HALeft", font);
                        CellContent.setPaddingRight(2f);
                        CellContent.setBorderWidthTop(0.5f);
                        CellContent.setBorderWidthLeft(1f);
                        CellContent.setBorderWidthRight(0.5f);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent(sectionQuestionList.get(j).getQuesStat(), "PCell", 20, 0, 2, "HALeft", font);
                        CellContent.setBorderWidthTop(0.5f);
                        CellContent.setNoWrap(false);
                        CellContent.setBorderWidthLeft(0.5f);
                        CellContent.setBorderWidthRight(0.5f);
                        _pdfPTable.addCell(CellContent);
                        // A null answer is printed as empty instead of the word null that string
                        // concatenation would produce.
                        String answer = sectionQuestionList.get(j).getAnswerName();
                        if (answer == null)
                            answer = "";
                        custompdfcontent(" " + answer, "PCell", 20, 0, 2, "HALeft", font);
                        CellContent.setBorderWidthTop(0.5f);
                        CellContent.setBorderWidthLeft(0.5f);
                        CellContent.setBorderWidthRight(1f);
                        _pdfPTable.addCell(CellContent);
                        // The comment row leaves the number and answer columns blank and shows the
                        // comment in bold under the question text.
                        if (sectionQuestionList.get(j).getComment() != null) {
                            // This asks iText to keep the question's row, the last one added, on
                            // the same page as the comment row that follows it.
                            _pdfPTable.keepRowsTogether(_pdfPTable.size() - 1);
                            custompdfcontent("", "PCell", 20, 0, 2, "HARight", null);
                            CellContent.setBorderWidthLeft(1f);
                            CellContent.setBorderWidthRight(0.5f);
                            _pdfPTable.addCell(CellContent);
                            custompdfcontent(sectionQuestionList.get(j).getComment(), "PCell", 20, 0, 2, "HALeft", fontTitle);
                            CellContent.setNoWrap(false);
                            CellContent.setBorderWidthLeft(0.5f);
                            CellContent.setBorderWidthRight(0.5f);
                            _pdfPTable.addCell(CellContent);
                            custompdfcontent("", "PCell", 20, 0, 2, "HALeft", null);
                            CellContent.setBorderWidthLeft(0.5f);
                            CellContent.setBorderWidthRight(1f);
                            _pdfPTable.addCell(CellContent);
                        }

                        // Separator row of three 1-point cells whose bottom borders close off the
                        // question.
                        custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                        CellContent.setBorderWidthBottom(0.5f);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                        CellContent.setBorderWidthBottom(0.5f);
                        _pdfPTable.addCell(CellContent);
                        custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                        CellContent.setBorderWidthBottom(0.5f);
                        _pdfPTable.addCell(CellContent);
                    }
                    // After the last question a closing row with a 1-point bottom border finishes
                    // the frame.
                    custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                    CellContent.setBorderWidthBottom(1f);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                    CellContent.setBorderWidthBottom(1f);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("", "PCell", 1, 0, 2, "HALeft", null);
                    CellContent.setBorderWidthBottom(1f);
                    _pdfPTable.addCell(CellContent);
                    _pdfPTable.getDefaultCell().setUseAscender(true);
                    _pdfPTable.getDefaultCell().setUseDescender(true);

                    doc.add(_pdfPTable);
                    _pdfPTable.flushContent();
                    // Each printed section ends with a page break so the next one starts on a
                    // fresh page.
                    doc.newPage();
                }
            }
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
        }
    }

    /**
     * Ends the report with a numbered table of the inspection's extra photos, each with its
     * comment.
     */
    public void generateAdditionalpage(Document doc) {
        try {
            pdfImages = commonDAO.fetchInspectionImages(false);
            columnWidths = new float[]{10, 90};
            _pdfPTable = new PdfPTable(columnWidths);
            // The heading number sectionList.size() + 2 follows the last section: with four
            // sections the last is numbered 5 and this page 6.
            custompdfcontent((sectionList.size() + 2) + "", "PCell", 30, 0, 0, "HACenter", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Additional Photos", "PCell", 30, 0, 0, "HALeft", pagetitle);
            CellContent.setVerticalAlignment(Element.ALIGN_MIDDLE);
            CellContent.setBackgroundColor(tabletitle);
            _pdfPTable.addCell(CellContent);

            custompdfcontent("", "PCell", 20, 0, 0, "HALeft", null);
            CellContent.setColspan(2);
            _pdfPTable.addCell(CellContent);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();

            // Four columns 8/45/8/39 hold number, image, gap and comment; the header's Image cell
            // spans image and gap, so the header also fills four cells.
            columnWidths = new float[]{8, 45, 8, 39};
            _pdfPTable = new PdfPTable(columnWidths);
            custompdfcontent("No", "PCell", 20, 1, 2, "HALeft", font);
            CellContent.setBorderColor(tableborder);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Image", "PCell", 20, 1, 2, "HALeft", font);
            CellContent.setColspan(2);
            CellContent.setBorderColor(tableborder);
            _pdfPTable.addCell(CellContent);
            custompdfcontent("Comment", "PCell", 20, 1, 2, "HALeft", font);
            CellContent.setBorderColor(tableborder);
            _pdfPTable.addCell(CellContent);
            // With no images only the header row is printed.
            if (pdfImages.size() > 0) {

                for (int i = 0; i < pdfImages.size(); i++) {
                    custompdfcontent((i + 1) + "  ", "PCell", 50, 1, 2, "HALeft", font);
                    CellContent.setPaddingRight(2f);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);
                    // An image without a path gets an empty bordered cell so the row keeps its
                    // four columns.
                    if (pdfImages.get(i).getFile_path() != null) {
                        LoadImage(pdfImages.get(i).getFile_path(), 100, 200, 200, 1, _pdfPTable, 0, 0);
                    } else {
                        custompdfcontent("", "PCell", 50, 1, 2, "HALeft", null);
                        _pdfPTable.addCell(CellContent);
                    }
                    // Borderless gap between the image and its comment.
                    custompdfcontent("", "PCell", 50, 0, 2, "HALeft", null);
                    _pdfPTable.addCell(CellContent);
                    String description = pdfImages.get(i).getFile_desc();
                    if (description == null)
                        description = "";
                    custompdfcontent(" " + description, "PCell", 50, 1, 2, "HALeft", font);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);


                    // A 10-point separator row follows each image: the first and last cells keep
                    // side borders and the middle two only top and bottom ones, in the light
                    // border color.
                    custompdfcontent("", "PCell", 10, 1, 2, "HALeft", null);
                    CellContent.setBorderWidthRight(0f);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);

                    custompdfcontent("", "PCell", 10, 0, 2, "HALeft", null);
                    CellContent.setBorderWidthTop(1f);
                    CellContent.setBorderWidthBottom(1f);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);

                    custompdfcontent("", "PCell", 10, 0, 2, "HALeft", null);
                    CellContent.setBorderWidthTop(1f);
                    CellContent.setBorderWidthBottom(1f);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);
                    custompdfcontent("", "PCell", 10, 1, 2, "HALeft", null);
                    CellContent.setBorderWidthLeft(1f);
                    CellContent.setBorderColor(tableborder);
                    _pdfPTable.addCell(CellContent);

                }
            }
            _pdfPTable.getDefaultCell().setUseAscender(true);
            _pdfPTable.getDefaultCell().setUseDescender(true);
            doc.add(_pdfPTable);
            _pdfPTable.flushContent();
        } catch (DocumentException de) {
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch (Exception e) {
            Log.e("PDFCreator", "ioException:" + e);
        }

    }


    /**
     * Builds one cell or paragraph and stores it in a field instead of returning it: type "PCell"
     * sets CellContent, any other type sets linespace. For cells, horizontal picks left, right or
     * middle, and any other value, "HACenter" included, gives center; padding and border width
     * apply to all four sides, which callers then change per side. A null font keeps iText's
     * default font. For paragraphs only content and alignment are used; minheight, borderwidth,
     * padding and font are ignored.
     */
    public void custompdfcontent(String content, String type, float minheight, float borderwidth, float padding, String horizontal, Font font1) {
        try {
            if (type == "PCell") {
                if (font1 == null) {
                    CellContent = new PdfPCell(new Phrase(content));
                } else {
                    CellContent = new PdfPCell(new Phrase(content, font1));
                }
                if (horizontal == "HALeft") {
                    CellContent.setHorizontalAlignment(Element.ALIGN_LEFT);
                } else if (horizontal == "HARight") {
                    CellContent.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else if (horizontal == "HAMiddle") {
                    CellContent.setHorizontalAlignment(Element.ALIGN_MIDDLE);
                } else {
                    CellContent.setHorizontalAlignment(Element.ALIGN_CENTER);
                }
                CellContent.setPadding(padding);
                CellContent.setMinimumHeight(minheight);
                CellContent.setBorderWidth(borderwidth);
            } else {
                linespace = new Paragraph(content);
                if (horizontal == "HALeft") {
                    linespace.setAlignment(Element.ALIGN_LEFT);
                } else if (horizontal == "HARight") {
                    linespace.setAlignment(Element.ALIGN_RIGHT);
                } else {
                    linespace.setAlignment(Element.ALIGN_CENTER);
                }

            }
        } catch (
                Exception e)

        {
            Log.e("PDFCreator", "Exception:" + e);
        }
    }

    /**
     * Decodes the file at path with a target size of imgWidth by imgHeight, re-encodes it as JPEG
     * at quality (0 to 100, as Bitmap.compress takes it) and adds it to table as a centered cell
     * with the given border width in the light border color. A colspan of 0 or less keeps the
     * default of one column. It adds the cell itself, so callers must not add another for it. If
     * any step throws, the exception is logged and no cell is added.
     */
    public void LoadImage(String path, int quality, int imgWidth, int imgHeight, int colspan, PdfPTable table, int border, float minheight) {
        try {
            stream = new ByteArrayOutputStream();
            bitmap = fileUploadDownload.decodeScaledBitmapFromPath(path, imgWidth, imgHeight);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            img = Image.getInstance(stream.toByteArray());
            image = new PdfPCell();
            image.addElement(img);
            image.setHorizontalAlignment(Element.ALIGN_CENTER);
            image.setVerticalAlignment(Element.ALIGN_MIDDLE);
            if (colspan > 0) {
                image.setColspan(colspan);
            }
            image.setBorderWidth(border);
            image.setBorderColor(tableborder);
            table.addCell(image);
            // The bitmap is recycled after the cell is added, since its encoded bytes were already
            // taken from stream; the next call replaces stream and bitmap.
            bitmap.recycle();

        } catch (Exception e) {
            Log.e("PDFCreator", "Exception:" + e);
        }
    }
}
