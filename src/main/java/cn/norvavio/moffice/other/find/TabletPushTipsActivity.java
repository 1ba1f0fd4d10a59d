package cn.norvavio.moffice.other.find;

/**
 * The Discover push page on tablets: the phone page, which picks the tablet layout itself.
 */
public class TabletPushTipsActivity extends PushTipsActivity {
}
