/*
 * Holds view resource ids used by the feedback screens as mutable static ints. A block of fixed
 * integer literals comes first. Named fields read from R follow for attachment rows, the toolbar,
 * the feedback form's switches and buttons, the diagnostics list and the annotation tools. Each
 * field is read at use time, so reassigning one redirects every later lookup that goes through it.
 */
package app.feedback;

import com.zenmelin.R;

public abstract class ViewIds {
    /**
     * These literal ids have no descriptive name; they stay valid only while they match the ids
     * generated for the packaged layouts.
     */
    public static int id2131361889 = 2131361889;
    public static int id2131361893 = 2131361893;
    public static int id2131361894 = 2131361894;
    public static int id2131361895 = 2131361895;
    public static int id2131361898 = 2131361898;
    public static int id2131361899 = 2131361899;
    public static int id2131361900 = 2131361900;
    public static int id2131361916 = 2131361916;
    public static int id2131361953 = 2131361953;
    public static int id2131361958 = 2131361958;
    /**
     * The literals are not in ascending order; this one and the three below it sit out of sequence
     * with their neighbours.
     */
    public static int id2131362970 = 2131362970;
    public static int id2131362000 = 2131362000;
    public static int id2131362004 = 2131362004;
    public static int id2131362005 = 2131362005;
    public static int id2131362007 = 2131362007;
    public static int id2131362103 = 2131362103;
    public static int id2131362183 = 2131362183;
    public static int id2131362187 = 2131362187;
    public static int id2131362189 = 2131362189;
    public static int id2131362194 = 2131362194;
    public static int id2131362196 = 2131362196;
    public static int id2131362283 = 2131362283;
    public static int id2131363006 = 2131363006;
    public static int id2131363007 = 2131363007;
    public static int id2131363009 = 2131363009;
    public static int id2131362328 = 2131362328;
    public static int id2131362331 = 2131362331;
    public static int id2131363054 = 2131363054;
    public static int id2131363055 = 2131363055;
    public static int id2131363056 = 2131363056;
    public static int id2131362371 = 2131362371;
    public static int id2131362372 = 2131362372;
    public static int id2131362394 = 2131362394;
    /**
     * Named ids from here on are taken from R when the class initialises, so they follow
     * regenerated resources.
     */
    public static int attachmentImage = R.id.attachmentImage;
    public static int attachmentName = R.id.attachmentName;
    public static int attachmentSize = R.id.attachmentSize;
    public static int attachmentRemove = R.id.attachmentRemove;
    public static int accountName = R.id.accountName;
    public static int toolbar = R.id.toolbar;
    public static int toolbar_title = R.id.toolbar_title;
    public static int toolbar_back_action = R.id.toolbar_back_action;
    /**
     * mailLayout, feedbackMessage and the attachment ids below belong to the feedback form.
     */
    public static int mailLayout = R.id.mailLayout;
    public static int feedbackMessage = R.id.feedbackMessage;
    public static int attachmentHeader = R.id.attachmentHeader;
    public static int attachments_list = R.id.attachments_list;
    public static int diagnosticInfoLayout = R.id.diagnosticInfoLayout;
    public static int systemLogsViewButton = R.id.systemLogsViewButton;
    public static int diagnosticViewButton = R.id.diagnosticViewButton;
    /**
     * The two switches and the two view buttons pair up, one of each for system logs and one of
     * each for diagnostic info.
     */
    public static int systemLogsSwitch = R.id.systemLogsSwitch;
    public static int diagnosticInfoSwitch = R.id.diagnosticInfoSwitch;
    public static int systemLogsLayout = R.id.systemLogsLayout;
    public static int apptics_attach = R.id.apptics_attach;
    public static int apptics_send = R.id.apptics_send;
    public static int logText = R.id.logText;
    public static int diagnosisActivityListView = R.id.diagnosisActivityListView;
    /**
     * menuSend copies R.id.apptics_send and menuInfo copies R.id.apptics_attach, the same values
     * as the two fields just above. Each copy is taken once, so reassigning apptics_send or
     * apptics_attach later does not change these.
     */
    public static int menuSend = R.id.apptics_send;
    public static int menuInfo = R.id.apptics_attach;
    /**
     * The annotation ids cover the image view, the drawing tools, a clear action and a done
     * action.
     */
    public static int imageAnnotation = R.id.imageAnnotation;
    public static int annotationArrow = R.id.annotationArrow;
    public static int annotationBlur = R.id.annotationBlur;
    public static int annotationPen = R.id.annotationPen;
    public static int annotationRectangle = R.id.annotationRectangle;
    public static int annotationSmartMask = R.id.annotationSmartMask;
    public static int annotationClear = R.id.annotationClear;
    public static int annotationDone = R.id.annotationDone;
}
