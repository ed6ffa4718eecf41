/*
 * Stores app data as small XML files in the app's private files directory, with one file in the
 * cache directory, and reads them back. Writing uses Android's XmlSerializer and reading uses an
 * XmlPullParser. Each kind of data has a setter that deletes and rewrites its whole file and a
 * getter that parses the same tag names back into bean objects, so a writer and its reader must
 * change together. Getters return null or an empty list when their file is absent, and the two
 * login getters also open LoginByCodeActivity in that case. Checked I/O and XML exceptions are
 * caught inside the methods, so callers see a failure only as a null, empty or partly filled
 * result.
 */
package com.selmerix.tiptop.usermessage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.selmerix.tiptop.bean.FootLibruary_firstLogistics;
import com.selmerix.tiptop.bean.FootLibruary_switch;
import com.selmerix.tiptop.bean.HomePageActivityRecommend;
import com.selmerix.tiptop.bean.HomePageRecommendProduct;
import com.selmerix.tiptop.bean.Member;
import com.selmerix.tiptop.bean.TipTopNotice;
import com.selmerix.tiptop.bean.TipTopWorld_Message;
import com.selmerix.tiptop.bean.TipTopWorld_Title;
import com.selmerix.tiptop.login.LoginByCodeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds only static methods and constants. Each method takes a Context only to find getFilesDir()
 * or getCacheDir(), and no state is kept between calls apart from the files themselves.
 */
public class LocalMessages {

    /**
     * These names are used to build file names and root element names, and several are joined
     * together. For example, HOMEPAGE + TIPTOPNOTICE gives HomePage_TipTopNotice, which is both
     * the file stem and the root tag of that file.
     */
    public static final String MEMBERXML = "Member";
    public static final String HOMEPAGE = "HomePage";
    /**
     * The leading underscore in these suffixes lets them be appended straight to a prefix such as
     * HOMEPAGE or COLLECTORFOOT to form one name.
     */
    public static final String TIPTOPNOTICE = "_TipTopNotice";
    public static final String FIRSTLOGISTICS = "_FirstLogistics";
    public static final String COLLECTORFOOT = "CollectorFoot";
    public static final String FIRSTLIST = "_FirstList";
    public static final String RECOMMEND_PRODUCT = "_RecommendProduct";
    public static final String ACTIVITY_RECOMMEND = "_ActivityRecommend";
    /**
     * Serves as both the file stem of World_Title.xml and the root element written inside it.
     */
    public static final String TIPTOPWORLD_TITLE = "World_Title";
    /**
     * The stem for world message files; a type id is appended to it, so each type gets its own
     * file.
     */
    public static final String TIPTOP_WORLD_MESSAGE = "World_Message";
    /**
     * The stem of version.xml in the cache directory, and also that file's root element name.
     */
    public static final String VERSION_PATH = "version";
    /**
     * Names CurrentVersion.xml and also the single element inside it that carries the version
     * text.
     */
    public static final String CURRENT_VERSION = "CurrentVersion";


    /**
     * 存储授权信息和手机号到Login.xml
     *
     * @param context this
     * @param authorization String
     * @param phone String
     */
    public static void saveAuthorization(Context context, String authorization, String phone) {

        // Declared outside the try block so that finally can flush and close it even when
        // serialization stops part way.
        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // Login.xml is shared with getAuthorization, getPhone and deleteLoginMessage; the
            // login, authorization and phone tag names written here are the ones those readers
            // search for.
            File file = new File(context.getFilesDir().getPath(), "Login.xml");
            // Removing the previous file first makes each save replace the stored login data
            // instead of adding to it.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The output encoding must match the utf-8 that every reader passes to setInput.
            xml_serializer.setOutput(fos, "utf-8");
            // Passing true writes standalone='yes' into the XML declaration.
            xml_serializer.startDocument("utf-8", true);
            xml_serializer.startTag(null, "login");
            xml_serializer.startTag(null, "authorization");
            xml_serializer.text(authorization);
            xml_serializer.endTag(null, "authorization");
            xml_serializer.startTag(null, "phone");
            xml_serializer.text(phone);
            xml_serializer.endTag(null, "phone");
            xml_serializer.endTag(null, "login");
            // endDocument closes any tags still open and flushes the serializer's buffered output
            // into fos, so it has to run before the stream is closed in finally.
            xml_serializer.endDocument();

        } catch (IOException e) {
        } finally {
            // Reached after success or after an IOException, which this method drops without
            // printing it. The stream is flushed and closed here in either case.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }

        }

    }

    /**
     * 存储用户信息到Member.xml
     *
     * @param context this
     * @param member Member
     * @param tel String
     */
    public static void setMemberMessage(Context context, Member member, String tel) {
        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // The file is keyed by the tel argument, not by member.getTel(). For example, tel 555
            // gives 555Member.xml, and getMemberMessage must be called with the same tel to find
            // it.
            File file = new File(context.getFilesDir().getPath(), tel+"Member.xml");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            // One member element holds eleven child fields. Their order does not matter to the
            // reader, which matches each field by tag name rather than by position.
            xml_serializer.startTag(null, "member");
            xml_serializer.startTag(null, "tel");
            xml_serializer.text(member.getTel());
            xml_serializer.endTag(null, "tel");
            xml_serializer.startTag(null, "user_integral");
            // This value and user_id, rest_day, full_day and switche are read back with
            // Integer.parseInt, so their String.valueOf text must be a plain integer such as 120.
            xml_serializer.text(String.valueOf(member.getUser_integral()));
            xml_serializer.endTag(null, "user_integral");
            xml_serializer.startTag(null, "rest_day");
            xml_serializer.text(String.valueOf(member.getRest_day()));
            xml_serializer.endTag(null, "rest_day");
            xml_serializer.startTag(null, "sex");
            xml_serializer.text(member.getSex());
            xml_serializer.endTag(null, "sex");
            xml_serializer.startTag(null, "birthday");
            xml_serializer.text(member.getBirthday());
            xml_serializer.endTag(null, "birthday");
            xml_serializer.startTag(null, "full_day");
            xml_serializer.text(String.valueOf(member.getFull_day()));
            xml_serializer.endTag(null, "full_day");
            xml_serializer.startTag(null, "user_id");
            xml_serializer.text(String.valueOf(member.getUser_id()));
            xml_serializer.endTag(null, "user_id");
            xml_serializer.startTag(null, "name");
            xml_serializer.text(member.getName());
            xml_serializer.endTag(null, "name");
            xml_serializer.startTag(null, "nick_name");
            xml_serializer.text(member.getNick_name());
            xml_serializer.endTag(null, "nick_name");
            xml_serializer.startTag(null, "switche");
            xml_serializer.text(String.valueOf(member.getSwitche()));
            xml_serializer.endTag(null, "switche");
            xml_serializer.startTag(null, "avatar");
            xml_serializer.text(member.getAvatar());
            xml_serializer.endTag(null, "avatar");
            xml_serializer.endTag(null, "member");
            xml_serializer.endDocument();

        } catch (IOException e) {
            // The failure is only printed; the caller gets no signal that the save did not
            // complete.
            e.printStackTrace();
        } finally {
            // Closing is attempted whether or not serialization finished, so the file handle is
            // released on both paths.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }


    }

    /**
     * 获取用户信息
     *
     * @param context this
     * @param tel String
     * @return Member
     */
    public static Member getMemberMessage(Context context, String tel) {
        // Stays null when no file exists for this tel, so callers must check for null before using
        // the result.
        Member obj_member = null ;

        File file = new File(context.getFilesDir().getPath(), tel + "Member.xml");
        if (file.exists()) {
            // The Member is created before parsing starts. If parsing fails part way, the method
            // still returns it, holding only the fields read before the failure.
            obj_member = new Member();

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser obj_xml_pull_parser = Xml.newPullParser();
                obj_xml_pull_parser.setInput(inputStream, "utf-8");
                // The loop starts at START_DOCUMENT and visits every event until END_DOCUMENT.
                // Only START_TAG events whose name matches a known field assign anything.
                int type = obj_xml_pull_parser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {

                        if ("tel".equals(obj_xml_pull_parser.getName())) {

                            // nextText reads the element's text and leaves the parser on that
                            // element's END_TAG, which the next() call at the bottom of the loop
                            // then steps past.
                            obj_member.setTel(obj_xml_pull_parser.nextText());

                        } else if ("user_integral".equals(obj_xml_pull_parser.getName())) {

                            // A non-numeric value throws NumberFormatException. That exception is
                            // not among those caught below, so it leaves this method after the
                            // finally block closes the stream.
                            obj_member.setUser_integral(Integer.parseInt(obj_xml_pull_parser
                                    .nextText()));

                        } else if ("rest_day".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setRest_day(Integer.parseInt(obj_xml_pull_parser.nextText()));

                        } else if ("sex".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setSex(obj_xml_pull_parser.nextText());

                        } else if ("birthday".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setBirthday(obj_xml_pull_parser.nextText());

                        } else if ("full_day".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setFull_day(Integer.parseInt(obj_xml_pull_parser.nextText()));

                        } else if ("user_id".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setUser_id(Integer.parseInt(obj_xml_pull_parser.nextText()));

                        } else if ("name".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setName(obj_xml_pull_parser.nextText());

                        } else if ("nick_name".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setNick_name(obj_xml_pull_parser.nextText());

                        } else if ("switche".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setSwitche(Integer.parseInt(obj_xml_pull_parser.nextText()));

                        } else if ("avatar".equals(obj_xml_pull_parser.getName())) {

                            obj_member.setAvatar(obj_xml_pull_parser.nextText());
                        }

                    }
                    // Advances to the next parse event; the while condition ends the loop at
                    // END_DOCUMENT.
                    type = obj_xml_pull_parser.next();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }

        return obj_member;
    }

    /**
     * 删除Login.xml
     *
     * @param context this
     */
    public static void deleteLoginMessage(Context context) {
        // After this runs, getAuthorization and getPhone take their missing-file path on the next
        // call. The per-phone Member files are not touched.
        File file = new File(context.getFilesDir().getPath(), "Login.xml");
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * 获取Login.xml中的授权信息
     *
     * @param context this
     * @return String
     */
    public static String getAuthorization(Context context) {

        // Returned as null when the file is missing, when no authorization element is found, or
        // when a parse error occurs before one is found.
        String authorization = null;
        File file = new File(context.getFilesDir().getPath(), "Login.xml");

        // A missing Login.xml starts LoginByCodeActivity with the given context and still returns
        // null, so the caller gets both a screen change and a null value.
        if (!file.exists()) {
            Intent intent = new Intent(context, LoginByCodeActivity.class);
            context.startActivity(intent);
        } else {

            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        if ("authorization".equals(objXmlPullParser.getName())) {
                            // The first authorization element ends the search; the break skips the
                            // rest of the document, and the finally block still closes the stream.
                            authorization = objXmlPullParser.nextText();
                            break;
                        }
                    }
                    type = objXmlPullParser.next();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }
        return authorization;
    }

    /**
     * 获取Login.xml中的手机号
     *
     * @param context this
     * @return String
     */
    public static String getPhone(Context context) {

        String phone = null;
        // Uses the same file and flow as getAuthorization but reads the phone element. This method
        // also starts LoginByCodeActivity when the file is missing.
        File file = new File(context.getFilesDir().getPath(), "Login.xml");

        if (!file.exists()) {
            Intent intent = new Intent(context, LoginByCodeActivity.class);
            context.startActivity(intent);
        } else {

            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        if ("phone".equals(objXmlPullParser.getName())) {
                            // The first phone element found is returned and the loop exits
                            // immediately. A phone element placed before authorization in the file
                            // would still be found, because the match is by name.
                            phone = objXmlPullParser.nextText();
                            break;
                        }
                    }
                    type = objXmlPullParser.next();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }
        return phone;
    }

    /**
     * 存贮世界标题数据到World_Title.xml
     *
     * @param context this
     * @param value List<TipTopWorld_Title>
     */
    public static void setLocalWorld_Title(Context context, ArrayList<TipTopWorld_Title> value) {

        // Reused for each list item during the write loop; it only refers to the item currently
        // being serialized.
        TipTopWorld_Title objWorld = null;
        FileOutputStream fos = null;

        try {
            // 获得序列化的一个类
            XmlSerializer xml_serializer = Xml.newSerializer();
            // 设置保存到哪个文件中
            File file = new File(context.getFilesDir().getPath(),
                    TIPTOPWORLD_TITLE + ".xml");
            // Writes World_Title.xml, whose root element uses the same World_Title name, with one
            // title element for each list item.
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            // 获得文件的输出流
            fos = new FileOutputStream(file);

            xml_serializer.setOutput(fos, "utf-8");
            // 设置xml文件头
            xml_serializer.startDocument("utf-8", true);
            // 设置标签文件头
            xml_serializer.startTag(null, TIPTOPWORLD_TITLE);

            // An empty list still produces a file holding only the root element, which
            // getLocalWorld_Title reads back as an empty list. A null list throws
            // NullPointerException from size(), and that exception is not caught here.
            int lenth_list = value.size();
            for (int i = 0; i < lenth_list; i++) {
                objWorld = value.get(i);

                // Each item becomes a title element holding id, index and name. The reader creates
                // a new object on the title start tag and adds it to the list on the title end
                // tag.
                xml_serializer.startTag(null, "title");

                xml_serializer.startTag(null, "id");
                xml_serializer.text(String.valueOf(objWorld.getId()));
                xml_serializer.endTag(null, "id");

                xml_serializer.startTag(null, "index");
                xml_serializer.text(String.valueOf(objWorld.getIndex()));
                xml_serializer.endTag(null, "index");

                xml_serializer.startTag(null, "name");
                xml_serializer.text(objWorld.getName());
                xml_serializer.endTag(null, "name");

                xml_serializer.endTag(null, "title");

            }
            // 设置标签文件尾
            xml_serializer.endTag(null, TIPTOPWORLD_TITLE);
            // Closes the root element and flushes all buffered serializer output into fos.
            xml_serializer.endDocument();
            // 关闭文件的流
            fos.close();

        } catch (IOException e) {
            // An IOException from any step above lands here and is only printed.
            e.printStackTrace();
        } finally {
            // Runs whether or not the try block finished; on the exception path, this is the code
            // that closes the stream.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }

    }

    /**
     * 获取世界标题的信息
     *
     * @param context this
     * @return List<TipTopWorld_Title>
     */
    public static ArrayList<TipTopWorld_Title> getLocalWorld_Title(Context context) {

        // This list is returned even when the file is absent or unreadable, so callers always get
        // a list and never null.
        ArrayList<TipTopWorld_Title> arrayList = new ArrayList<TipTopWorld_Title>();

        // Holds the record being filled between a title start tag and its matching end tag.
        TipTopWorld_Title objWorld = null;

        File file = new File(context.getFilesDir().getPath(),
                TIPTOPWORLD_TITLE + ".xml");

        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                // 获取文件的输入流
                inputStream = new FileInputStream(file);
                // 获得xml解析类
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                // 给解析器设置参数
                objXmlPullParser.setInput(inputStream, "utf-8");
                // 获得事件类型
                int type = objXmlPullParser.getEventType();

                // For a file holding two title elements, the loop adds two objects in file order,
                // which is the same order the setter wrote the list.
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {

                        // In this file, title is the record wrapper. In the world message file, by
                        // contrast, title is a plain field inside each message.
                        if ("title".equals(objXmlPullParser.getName())) {

                            objWorld = new TipTopWorld_Title();

                        } else if ("id".equals(objXmlPullParser.getName())) {

                            // Both id and index go through Integer.parseInt, so a non-numeric
                            // value throws NumberFormatException out of this method.
                            objWorld.setId(Integer
                                    .parseInt(objXmlPullParser.nextText()));

                        } else if ("index".equals(objXmlPullParser.getName())) {

                            objWorld.setIndex(Integer
                                    .parseInt(objXmlPullParser.nextText()));

                        } else if ("name".equals(objXmlPullParser.getName())) {

                            objWorld.setName(objXmlPullParser.nextText());
                        }

                    } else if (type == XmlPullParser.END_TAG) {

                        // Only the wrapper's end tag reaches this branch, because nextText has
                        // already consumed the end tag of every field.
                        if ("title".equals(objXmlPullParser.getName())) {
                            arrayList.add(objWorld);
                        }
                    }

                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        } else {
            // When no file exists, a short toast is shown on the given context and an empty list
            // is returned. This path must therefore run on a thread that has a Looper, usually the
            // main thread.
            Toast.makeText(context, "不存在", Toast.LENGTH_SHORT).show();
        }

        return arrayList;

    }

    /**
     * 存贮世界资讯,根据type_id到World_Message.xml
     *
     * @param context this
     * @param lists ArrayList<TipTopWorld_Message>
     * @param type_id int
     */
    public static void setLocalWorld_Message(Context context,
                                             ArrayList<TipTopWorld_Message> lists, int type_id) {

        // Holds the current list item while it is being written.
        TipTopWorld_Message objWorld = null;
        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // The type_id argument is appended to the stem, so type_id 3 gives World_Message3.xml.
            // Saving one type rewrites only that type's file and leaves the others in place. The
            // type_id stored inside each message is written separately and is not checked against
            // this argument.
            File file = new File(context.getFilesDir().getPath(),
                    TIPTOP_WORLD_MESSAGE+ type_id + ".xml");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            xml_serializer.startTag(null, TIPTOP_WORLD_MESSAGE);

            // An empty list writes just the root element and reads back as an empty list. A null
            // list throws NullPointerException from size(), which this method does not catch.
            int lenth_list = lists.size();

            for (int i = 0; i < lenth_list; i++) {
                objWorld = lists.get(i);
                // Each message element holds twelve fields. type_id, model, id and browser are
                // parsed back as ints by the reader, and the rest come back as strings.
                xml_serializer.startTag(null, "message");

                xml_serializer.startTag(null, "type_name");
                // For an object-typed getter, String.valueOf turns a null reference into the text
                // null. The reader then returns that four-letter string rather than a null
                // reference.
                xml_serializer.text(String.valueOf(objWorld.getType_name()));
                xml_serializer.endTag(null, "type_name");

                xml_serializer.startTag(null, "author");
                xml_serializer.text(String.valueOf(objWorld.getAuthor()));
                xml_serializer.endTag(null, "author");

                // The element is named abstract while the bean property is Abstracts; the reader
                // maps this same tag back to setAbstracts.
                xml_serializer.startTag(null, "abstract");
                xml_serializer.text(String.valueOf(objWorld.getAbstracts()));
                xml_serializer.endTag(null, "abstract");

                xml_serializer.startTag(null, "pic");
                xml_serializer.text(String.valueOf(objWorld.getPic()));
                xml_serializer.endTag(null, "pic");

                xml_serializer.startTag(null, "tag");
                xml_serializer.text(String.valueOf(objWorld.getTag()));
                xml_serializer.endTag(null, "tag");

                xml_serializer.startTag(null, "source");
                xml_serializer.text(String.valueOf(objWorld.getSource()));
                xml_serializer.endTag(null, "source");

                xml_serializer.startTag(null, "create_time");
                xml_serializer.text(String.valueOf(objWorld.getCreate_time()));
                xml_serializer.endTag(null, "create_time");

                xml_serializer.startTag(null, "type_id");
                // The reader parses this value with Integer.parseInt, so it must be written as a
                // plain integer.
                xml_serializer.text(String.valueOf(objWorld.getType_id()));
                xml_serializer.endTag(null, "type_id");

                xml_serializer.startTag(null, "title");
                // Here title is an ordinary text field of the message, not a record boundary.
                xml_serializer.text(String.valueOf(objWorld.getTitle()));
                xml_serializer.endTag(null, "title");

                xml_serializer.startTag(null, "model");
                xml_serializer.text(String.valueOf(objWorld.getModel()));
                xml_serializer.endTag(null, "model");

                xml_serializer.startTag(null, "id");
                xml_serializer.text(String.valueOf(objWorld.getId()));
                xml_serializer.endTag(null, "id");

                xml_serializer.startTag(null, "browser");
                xml_serializer.text(String.valueOf(objWorld.getBrowser()));
                xml_serializer.endTag(null, "browser");
                xml_serializer.endTag(null, "message");

            }
            xml_serializer.endTag(null, TIPTOP_WORLD_MESSAGE);
            // Closes the root element and pushes all buffered output into fos before finally
            // closes the stream.
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }

    }

    /**
     * 获取世界资讯信息
     *
     * @param context this
     * @param type_id int
     * @return ArrayList<TipTopWorld_Message>
     */
    public static ArrayList<TipTopWorld_Message> getLocalWorld_Message(Context context, int type_id) {

        // Returned in every case, so a missing or unreadable file gives an empty list rather than
        // null.
        ArrayList<TipTopWorld_Message> listsMessage = new ArrayList<TipTopWorld_Message>();

        // Must build the same name as the setter, which is the stem, then type_id, then .xml;
        // otherwise the saved list will not be found. Unlike getLocalWorld_Title, a missing file
        // here gives an empty list without showing a toast.
        File file = new File(context.getFilesDir().getPath(), TIPTOP_WORLD_MESSAGE
                + type_id + ".xml");

        TipTopWorld_Message objTipTopWorld = null;

        if (file.exists()) {
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {

                        // A message start tag begins a new record; the field branches below assume
                        // this object already exists.
                        if ("message".equals(objXmlPullParser.getName())) {
                            objTipTopWorld = new TipTopWorld_Message();
                        } else if ("type_name".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setType_name(objXmlPullParser.nextText());
                        } else if ("author".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setAuthor(objXmlPullParser.nextText());
                        } else if ("abstract".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setAbstracts(objXmlPullParser.nextText());
                        } else if ("pic".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setPic(objXmlPullParser.nextText());
                        } else if ("tag".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setTag(objXmlPullParser.nextText());
                        } else if ("source".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setSource(objXmlPullParser.nextText());
                        } else if ("create_time".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setCreate_time(objXmlPullParser.nextText());
                        } else if ("type_id".equals(objXmlPullParser.getName())) {
                            // type_id, model, id and browser are parsed as ints, and a non-numeric
                            // value throws NumberFormatException out of the method.
                            objTipTopWorld.setType_id(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("title".equals(objXmlPullParser.getName())) {
                            // Because title is a field in this file, it is matched here as text
                            // instead of being treated as the record wrapper.
                            objTipTopWorld.setTitle(objXmlPullParser.nextText());
                        } else if ("model".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setModel(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("id".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setId(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("browser".equals(objXmlPullParser.getName())) {
                            objTipTopWorld.setBrowser(Integer.parseInt(objXmlPullParser.nextText()));
                        }

                    } else if (type == XmlPullParser.END_TAG) {

                        // The record is added only when its wrapper closes, so a message cut off
                        // by a parse error is left out of the list.
                        if ("message".equals(objXmlPullParser.getName())) {
                            listsMessage.add(objTipTopWorld);
                        }

                    }
                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return listsMessage;

    }

    /**
     * 存储首页推荐商品到HomePage_RecommendProduct.xml
     *
     * @param context this
     * @param lists ArrayList<HomePageRecommendProduct>
     */
    public static void setHomepageRecommendProduct(Context context, ArrayList<HomePageRecommendProduct> lists) {

        HomePageRecommendProduct objRecommendProduct = null;

        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // Both the file and its root element are named HomePage_RecommendProduct.
            File file = new File(context.getFilesDir().getPath(),
                    HOMEPAGE + RECOMMEND_PRODUCT + ".xml");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            file.createNewFile();
            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            xml_serializer.startTag(null, HOMEPAGE + RECOMMEND_PRODUCT);

            // An empty list writes only the root element. A null list throws NullPointerException,
            // which is not caught here.
            int length_list = lists.size();

            for (int i = 0; i < length_list; i++) {

                objRecommendProduct = lists.get(i);
                // A recommendproduct element wraps each item. Its sku_id and product_id are read
                // back with Integer.parseInt, while pic_url, name and slogan come back as strings.
                xml_serializer.startTag(null, "recommendproduct");
                xml_serializer.startTag(null, "sku_id");
                xml_serializer.text(String.valueOf(objRecommendProduct.getSku_id()));
                xml_serializer.endTag(null, "sku_id");

                xml_serializer.startTag(null, "pic_url");
                xml_serializer.text(String.valueOf(objRecommendProduct.getPic_url()));
                xml_serializer.endTag(null, "pic_url");

                xml_serializer.startTag(null, "name");
                xml_serializer.text(String.valueOf(objRecommendProduct.getName()));
                xml_serializer.endTag(null, "name");

                xml_serializer.startTag(null, "slogan");
                xml_serializer.text(String.valueOf(objRecommendProduct.getSlogan()));
                xml_serializer.endTag(null, "slogan");

                xml_serializer.startTag(null, "product_id");
                xml_serializer.text(String.valueOf(objRecommendProduct.getProduct_id()));
                xml_serializer.endTag(null, "product_id");
                xml_serializer.endTag(null, "recommendproduct");

            }
            xml_serializer.endTag(null, HOMEPAGE + RECOMMEND_PRODUCT);
            // Closes the root element and flushes the serializer's buffer into fos.
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 获取首页商品数据
     *
     * @param context this
     * @return ArrayList<HomePageRecommendProduct>
     */
    public static ArrayList<HomePageRecommendProduct> getHomepageRecommendProduct(Context context) {

        HomePageRecommendProduct objRecommendProduct = null;

        File file = new File(context.getFilesDir().getPath(), HOMEPAGE
                + RECOMMEND_PRODUCT + ".xml");

        // Returned whether or not the file exists or parses, so the result is never null.
        ArrayList<HomePageRecommendProduct> listsProduct = new ArrayList<HomePageRecommendProduct>();

        if (file.exists()) {

            FileInputStream inputStream = null;

            try {

                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {

                        // Each recommendproduct start tag creates a new object, which the field
                        // branches below fill in.
                        if ("recommendproduct".equals(objXmlPullParser.getName())) {

                            objRecommendProduct = new HomePageRecommendProduct();

                        } else if ("sku_id".equals(objXmlPullParser.getName())) {

                            // A non-numeric sku_id or product_id throws NumberFormatException out
                            // of this method.
                            objRecommendProduct.setSku_id(Integer.parseInt(objXmlPullParser.nextText()));

                        } else if ("pic_url".equals(objXmlPullParser.getName())) {

                            objRecommendProduct.setPic_url(objXmlPullParser.nextText());

                        } else if ("name".equals(objXmlPullParser.getName())) {

                            objRecommendProduct.setName(objXmlPullParser.nextText());

                        } else if ("slogan".equals(objXmlPullParser.getName())) {

                            objRecommendProduct.setSlogan(objXmlPullParser.nextText());

                        } else if ("product_id".equals(objXmlPullParser.getName())) {

                            objRecommendProduct.setProduct_id(Integer.parseInt(objXmlPullParser.nextText()));
                        }

                    } else if (type == XmlPullParser.END_TAG) {
                        // The finished product is added on its wrapper's end tag, which keeps the
                        // list in the order the setter wrote it.
                        if ("recommendproduct".equals(objXmlPullParser.getName())) {
                            listsProduct.add(objRecommendProduct);
                        }
                    }
                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return listsProduct;
    }

    /**
     * 存储首页活动数据到HomePage_ActivityRecommend.xml
     *
     * @param context this
     * @param lists ArrayList<HomepageActivityRecommend>
     */
    public static void setHomepageActivityRecommend(Context context, 
    		ArrayList<HomePageActivityRecommend> lists) {

        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // Writes HomePage_ActivityRecommend.xml, with a root element of the same name.
            File file = new File(context.getFilesDir().getPath(),
                    HOMEPAGE + ACTIVITY_RECOMMEND + ".xml");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            xml_serializer.startTag(null, HOMEPAGE + ACTIVITY_RECOMMEND);
            
            HomePageActivityRecommend objActivity = null;
            // An empty list gives a file holding only the root element. A null list throws
            // NullPointerException from size().
            int length_list = lists.size();

            for (int i = 0; i < length_list; i++) {
                objActivity = lists.get(i);
                // Each activityrecommend element holds ten fields. enable, type and id are written
                // through String.valueOf and parsed as ints on read, while the other seven are
                // passed to text() exactly as the getter returns them.
                xml_serializer.startTag(null, "activityrecommend");

                xml_serializer.startTag(null, "enable");
                xml_serializer.text(String.valueOf(objActivity.getEnable()));
                xml_serializer.endTag(null, "enable");

                xml_serializer.startTag(null, "create_time");
                xml_serializer.text(objActivity.getCreate_time());
                xml_serializer.endTag(null, "create_time");

                xml_serializer.startTag(null, "end_time");
                xml_serializer.text(objActivity.getEnd_time());
                xml_serializer.endTag(null, "end_time");

                xml_serializer.startTag(null, "title");
                xml_serializer.text(objActivity.getTitle());
                xml_serializer.endTag(null, "title");

                xml_serializer.startTag(null, "url");
                xml_serializer.text(objActivity.getUrl());
                xml_serializer.endTag(null, "url");

                xml_serializer.startTag(null, "start_time");
                xml_serializer.text(objActivity.getStart_time());
                xml_serializer.endTag(null, "start_time");

                xml_serializer.startTag(null, "pic");
                xml_serializer.text(objActivity.getPic());
                xml_serializer.endTag(null, "pic");

                xml_serializer.startTag(null, "type");
                xml_serializer.text(String.valueOf(objActivity.getType()));
                xml_serializer.endTag(null, "type");

                xml_serializer.startTag(null, "id");
                xml_serializer.text(String.valueOf(objActivity.getId()));
                xml_serializer.endTag(null, "id");

                xml_serializer.startTag(null, "desc");
                xml_serializer.text(objActivity.getDesc());
                xml_serializer.endTag(null, "desc");
                
                xml_serializer.endTag(null, "activityrecommend");

            }
            xml_serializer.endTag(null, HOMEPAGE + ACTIVITY_RECOMMEND);
            // Closes the root element and flushes buffered output into fos ahead of the close in
            // finally.
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // Only this setter and setFirstLogistics print a failure to flush or close; the
                // other setters drop it silently.
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取首页活动信息
     *
     * @param context this
     * @return ArrayList<HomePageActivityRecommend>
     */
    public static ArrayList<HomePageActivityRecommend> getHomepageActivityRecommend(Context context) {
        HomePageActivityRecommend objActivity = null;
        File file = new File(context.getFilesDir().getPath(), HOMEPAGE
                + ACTIVITY_RECOMMEND + ".xml");

        // Returned even when the file is absent, so callers always receive a list.
        ArrayList<HomePageActivityRecommend> listsActivity = new ArrayList<HomePageActivityRecommend>();

        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {

                        // The wrapper's start tag begins a new record for the field branches below
                        // to fill.
                        if ("activityrecommend".equals(objXmlPullParser.getName())) {
                            objActivity = new HomePageActivityRecommend();
                        } else if ("enable".equals(objXmlPullParser.getName())) {
                        	// enable, type and id are parsed with Integer.parseInt, and a
                        	// non-numeric value throws NumberFormatException out of the method.
                        	objActivity.setEnable(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("create_time".equals(objXmlPullParser.getName())) {
                        	objActivity.setCreate_time(objXmlPullParser.nextText());
                        } else if ("end_time".equals(objXmlPullParser.getName())) {
                        	objActivity.setEnd_time(objXmlPullParser.nextText());
                        } else if ("title".equals(objXmlPullParser.getName())) {
                        	objActivity.setTitle(objXmlPullParser.nextText());
                        } else if ("url".equals(objXmlPullParser.getName())) {
                        	objActivity.setUrl(objXmlPullParser.nextText());
                        } else if ("start_time".equals(objXmlPullParser.getName())) {
                        	objActivity.setStart_time(objXmlPullParser.nextText());
                        } else if ("pic".equals(objXmlPullParser.getName())) {
                        	objActivity.setPic(objXmlPullParser.nextText());
                        } else if ("type".equals(objXmlPullParser.getName())) {
                        	objActivity.setType(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("id".equals(objXmlPullParser.getName())) {
                        	objActivity.setId(Integer.parseInt(objXmlPullParser.nextText()));
                        } else if ("desc".equals(objXmlPullParser.getName())) {
                        	objActivity.setDesc(objXmlPullParser.nextText());
                        }

                    } else if (type == XmlPullParser.END_TAG) {
                        // The record is added when its wrapper closes, keeping the same order the
                        // setter wrote.
                        if ("activityrecommend".equals(objXmlPullParser.getName())) {
                        	listsActivity.add(objActivity);
                        }
                    }
                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return listsActivity;
    }

    /**
     * 存储消息列表方式到HomePage_TipTopNotice.xml
     *
     * @param context this
     * @param lists ArrayList<TipTopNotice>
     */
    public static void setTipTopNotice(Context context, ArrayList<TipTopNotice> lists) {

        TipTopNotice obj_tiptop = null;

        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // Writes HomePage_TipTopNotice.xml, whose root element carries the same
            // HomePage_TipTopNotice name.
            File file = new File(context.getFilesDir().getPath(),
                    HOMEPAGE + TIPTOPNOTICE + ".xml");

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            xml_serializer.startTag(null, HOMEPAGE + TIPTOPNOTICE);

            // An empty list writes just the root element, which reads back as an empty list. A
            // null list throws NullPointerException.
            int length_list = lists.size();
            for (int i = 0; i < length_list; i++) {
                obj_tiptop = lists.get(i);
                // Each tiptopnotice element holds seven fields. message_type and id are written as
                // integers and parsed back with Integer.parseInt; the rest are stored as text.
                xml_serializer.startTag(null, "tiptopnotice");

                xml_serializer.startTag(null, "effect_time");
                xml_serializer.text(obj_tiptop.getEffect_time());
                xml_serializer.endTag(null, "effect_time");

                xml_serializer.startTag(null, "create_time");
                xml_serializer.text(obj_tiptop.getCreate_time());
                xml_serializer.endTag(null, "create_time");

                xml_serializer.startTag(null, "title");
                xml_serializer.text(obj_tiptop.getTitle());
                xml_serializer.endTag(null, "title");

                xml_serializer.startTag(null, "pic");
                xml_serializer.text(obj_tiptop.getPic());
                xml_serializer.endTag(null, "pic");

                xml_serializer.startTag(null, "message_type");
                xml_serializer.text(String.valueOf(obj_tiptop.getMessage_type()));
                xml_serializer.endTag(null, "message_type");

                xml_serializer.startTag(null, "id");
                xml_serializer.text(String.valueOf(obj_tiptop.getId()));
                xml_serializer.endTag(null, "id");

                xml_serializer.startTag(null, "desc");
                xml_serializer.text(obj_tiptop.getDesc());
                xml_serializer.endTag(null, "desc");

                xml_serializer.endTag(null, "tiptopnotice");
            }
            xml_serializer.endTag(null, HOMEPAGE + TIPTOPNOTICE);
            // Closes the root element and pushes the serializer's buffer into fos.
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 获取消息列表方式
     *
     * @param context this
     * @return ArrayList<TipTopNotice>
     */
    public static ArrayList<TipTopNotice> getTipTopNotice(Context context) {
        TipTopNotice obj_tiptop = null;

        File file = new File(context.getFilesDir().getPath(), HOMEPAGE
                + TIPTOPNOTICE + ".xml");

        // Returned in every case, so a missing file gives an empty list and never null.
        ArrayList<TipTopNotice> listTipTopNotice = new ArrayList<TipTopNotice>();

        if (file.exists()) {
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        // Each tiptopnotice start tag creates a fresh object for the field
                        // branches that follow.
                        if ("tiptopnotice".equals(objXmlPullParser.getName())) {

                            obj_tiptop = new TipTopNotice();
                        } else if ("effect_time".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setEffect_time(objXmlPullParser.nextText());

                        } else if ("create_time".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setCreate_time(objXmlPullParser.nextText());

                        } else if ("title".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setTitle(objXmlPullParser.nextText());

                        } else if ("pic".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setPic(objXmlPullParser.nextText());

                        } else if ("message_type".equals(objXmlPullParser.getName())) {

                            // message_type and id go through Integer.parseInt, so a non-numeric
                            // value throws NumberFormatException out of this method.
                            obj_tiptop.setMessage_type(Integer.parseInt(objXmlPullParser.nextText()));

                        } else if ("id".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setId(Integer.parseInt(objXmlPullParser.nextText()));

                        } else if ("desc".equals(objXmlPullParser.getName())) {

                            obj_tiptop.setDesc(objXmlPullParser.nextText());

                        }

                    } else if (type == XmlPullParser.END_TAG) {
                        if ("tiptopnotice".equals(objXmlPullParser.getName())) {
                            // Logs each finished notice at error level through its toString before
                            // adding it. obj_tiptop must already have been set by a preceding
                            // tiptopnotice start tag.
                            Log.e("123", "getTipTopNotice: "+obj_tiptop.toString() );
                            listTipTopNotice.add(obj_tiptop);
                        }
                    }
                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return listTipTopNotice;
    }

    /**
     * 存储消息列表首次步骤列表到CollectorFoot_FirstList.xml
     *
     * @param context this
     * @param foot_switch FootLibruary_switch
     */
    public static void setCollectorFoot_FirstList(Context context, FootLibruary_switch foot_switch) {

        FileOutputStream fos = null;

        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // Stores a single object rather than a list: the CollectorFoot_FirstList root holds
            // one firstList element, which contains switch and message.
            File file = new File(context.getFilesDir().getPath(),
                    COLLECTORFOOT + FIRSTLIST + ".xml");

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);

            xml_serializer.startTag(null, COLLECTORFOOT + FIRSTLIST);

            xml_serializer.startTag(null, "firstList");

            xml_serializer.startTag(null, "switch");
            // The reader parses switch with Integer.parseInt, so the String.valueOf text written
            // here must be a plain integer.
            xml_serializer.text(String.valueOf(foot_switch.getSwitches()));
            xml_serializer.endTag(null, "switch");

            xml_serializer.startTag(null, "message");
            // String.valueOf writes the text null for a null message reference, and the reader
            // then returns that text as the message.
            xml_serializer.text(String.valueOf(foot_switch.getMessage()));
            xml_serializer.endTag(null, "message");
            xml_serializer.endTag(null, "firstList");

            xml_serializer.endTag(null, COLLECTORFOOT + FIRSTLIST);
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }

    }

    /**
     * 获取消息中开关和第一步列表中的内容
     *
     * @param context this
     * @return FootLibruary_switch
     */
    public static FootLibruary_switch getCollectorFoot_FirstList(Context context) {

        // Stays null when the file does not exist.
        FootLibruary_switch foot_switch = null;

        File file = new File(context.getFilesDir().getPath(), COLLECTORFOOT
                + FIRSTLIST + ".xml");

        if (file.exists()) {
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();
                // Created only after the file opens and setInput succeeds. A failure before that
                // point leaves the result null; a failure after it returns the object with the
                // fields read so far.
                foot_switch = new FootLibruary_switch();
                while (type != XmlPullParser.END_DOCUMENT) {

                    // Unlike the list readers, this loop does not check the event type. getName is
                    // null on document and text events, so they fall through, and each matched end
                    // tag is never seen here because nextText stops on it and next() then steps
                    // past it.
                    if ("switch".equals(objXmlPullParser.getName())) {

                        // A non-integer switch value throws NumberFormatException, which neither
                        // catch clause below handles.
                        foot_switch.setSwitches(Integer.parseInt(objXmlPullParser.nextText()));

                    } else if ("message".equals(objXmlPullParser.getName())) {

                        foot_switch.setMessage(objXmlPullParser.nextText());
                    }

                    type = objXmlPullParser.next();

                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
            } finally {
                // Runs after success, after a printed IOException, or after an
                // XmlPullParserException, which this method catches without printing.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }

        }

        return foot_switch;

    }

    /**
     * 存储消息首次物流
     *
     * @param context this
     * @param firstLogistics FootLibruary_firstLogistics
     */
    public static void setFirstLogistics(Context context, FootLibruary_firstLogistics firstLogistics) {
        FileOutputStream fos = null;
        try {

            XmlSerializer xml_serializer = Xml.newSerializer();
            // The file name is COLLECTORFOOT + FIRSTLOGISTICS + ".xml", which gives
            // "CollectorFoot_FirstLogistics.xml". It holds a single object.
            File file = new File(context.getFilesDir().getPath(),
                    COLLECTORFOOT + FIRSTLOGISTICS + ".xml");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);

            xml_serializer.startTag(null, COLLECTORFOOT + FIRSTLOGISTICS);

            // The firstLogistics element wraps five fields. Only type is parsed as an int on read;
            // time, logistic_type, messages and image come back as strings.
            xml_serializer.startTag(null, "firstLogistics");

            xml_serializer.startTag(null, "type");
            xml_serializer.text(String.valueOf(firstLogistics.getType()));
            xml_serializer.endTag(null, "type");

            xml_serializer.startTag(null, "time");
            // String.valueOf writes the text null for a null reference here and in the fields
            // below, and the reader returns that text unchanged.
            xml_serializer.text(String.valueOf(firstLogistics.getTime()));
            xml_serializer.endTag(null, "time");

            xml_serializer.startTag(null, "logistic_type");
            xml_serializer.text(String.valueOf(firstLogistics.getLogistic_type()));
            xml_serializer.endTag(null, "logistic_type");

            xml_serializer.startTag(null, "messages");
            xml_serializer.text(String.valueOf(firstLogistics.getMessages()));
            xml_serializer.endTag(null, "messages");

            xml_serializer.startTag(null, "image");
            xml_serializer.text(String.valueOf(firstLogistics.getImage()));
            xml_serializer.endTag(null, "image");

            xml_serializer.endTag(null, "firstLogistics");

            xml_serializer.endTag(null, COLLECTORFOOT + FIRSTLOGISTICS);
            // Closes the root element and flushes everything into fos before finally closes the
            // stream.
            xml_serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // A failure to flush or close is printed rather than dropped.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取消息中首次物流的信息
     *
     * @param context this
     * @return FootLibruary_firstLogistics
     */
    public static FootLibruary_firstLogistics getFirstLogistics(Context context) {

        // Stays null when the file does not exist.
        FootLibruary_firstLogistics firstLogistics = null;
        File file = new File(context.getFilesDir().getPath(), COLLECTORFOOT
                + FIRSTLOGISTICS + ".xml");

        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");
                int type = objXmlPullParser.getEventType();
                // Created only after setInput succeeds, so a failure to open or set up the parser
                // returns null rather than an empty object.
                firstLogistics = new FootLibruary_firstLogistics();

                while (type != XmlPullParser.END_DOCUMENT) {

                    // Fields are matched by name on any event, as in getCollectorFoot_FirstList.
                    // This works because no other element in the file uses the names type, time,
                    // logistic_type, messages or image.
                    if ("type".equals(objXmlPullParser.getName())) {

                        // A non-integer type throws NumberFormatException, which is not caught by
                        // either clause below.
                        firstLogistics.setType(Integer.parseInt(objXmlPullParser.nextText()));

                    } else if ("time".equals(objXmlPullParser.getName())) {

                        firstLogistics.setTime(objXmlPullParser.nextText());

                    } else if ("logistic_type".equals(objXmlPullParser.getName())) {

                        firstLogistics.setLogistic_type(objXmlPullParser.nextText());

                    } else if ("messages".equals(objXmlPullParser.getName())) {

                        firstLogistics.setMessages(objXmlPullParser.nextText());

                    } else if ("image".equals(objXmlPullParser.getName())) {

                        firstLogistics.setImage(objXmlPullParser.nextText());
                    }

                    type = objXmlPullParser.next();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {

            } finally {
                // Runs after success, after a printed IOException, or after an
                // XmlPullParserException, which is caught here without output.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return firstLogistics;
    }

    //存储最新版本号到缓存目录
    public static void setLocalVersionUpdateMessage(Context context, String str_version) {
        FileOutputStream fos = null;
        try {
            XmlSerializer xml_serializer = Xml.newSerializer();
            // This file lives in getCacheDir rather than getFilesDir, so the system or the user
            // can clear version.xml. When that happens, getLocalVersionUpdateMessage returns null.
            File file = new File(context.getCacheDir().getPath(), VERSION_PATH
                    + ".xml");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);
            // The version root holds a single newestVersion element.
            xml_serializer.startTag(null, VERSION_PATH);

            xml_serializer.startTag(null, "newestVersion");
            // The string is stored as given, and getLocalVersionUpdateMessage returns it
            // unchanged.
            xml_serializer.text(str_version);
            xml_serializer.endTag(null, "newestVersion");

            xml_serializer.endTag(null, VERSION_PATH);
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
    }

    //获取本地存储的最新版本号
    public static String getLocalVersionUpdateMessage(Context context) {
        // Stays null when the file is absent or holds no newestVersion element.
        String version = null;
        File file = new File(context.getCacheDir().getPath(), VERSION_PATH
                + ".xml");
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");

                int type = objXmlPullParser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {

                    // Matches by name on any event and stops at the first match. The root element
                    // is named version, so it never matches.
                    if ("newestVersion".equals(objXmlPullParser.getName())) {
                        version = objXmlPullParser.nextText();
                        break;

                    }

                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }

        return version;
    }

    public static void setCurrentVersion(Context context) {
        FileOutputStream fos = null;

        try {

            XmlSerializer xml_serializer = Xml.newSerializer();
            // Kept in getFilesDir as CurrentVersion.xml, separate from version.xml in the cache
            // directory, so clearing the cache leaves this file in place.
            File file = new File(context.getFilesDir().getPath(),
                    CURRENT_VERSION + ".xml");

            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            xml_serializer.setOutput(fos, "utf-8");
            xml_serializer.startDocument("utf-8", true);

            // CurrentVersion is the only element and holds the version text directly, with no
            // wrapper; getCurrentVersion searches for this same name.
            xml_serializer.startTag(null, CURRENT_VERSION);
            // Whatever text BasicMessages.getVersionCode returns for this context is stored
            // unchanged.
            xml_serializer.text(BasicMessages.getVersionCode(context));// 获得版本号
            xml_serializer.endTag(null, CURRENT_VERSION);

            // With no wrapper element, endDocument both ends the document and flushes the single
            // element into fos.
            xml_serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
    }

    //获取存储的当前版本号
    public static String getCurrentVersion(Context context) {

        // Stays null when CurrentVersion.xml is absent or unreadable.
        String currentVersion = null;
        File file = new File(context.getFilesDir().getPath(), CURRENT_VERSION
                + ".xml");

        if (file.exists()) {

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser objXmlPullParser = Xml.newPullParser();
                objXmlPullParser.setInput(inputStream, "utf-8");

                int type = objXmlPullParser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    // Matches the root element itself. nextText returns its text as long as the
                    // element holds no child elements, which is the case for what
                    // setCurrentVersion writes.
                    if (CURRENT_VERSION.equals(objXmlPullParser.getName())) {
                        currentVersion = objXmlPullParser.nextText();
                        break;
                    }
                    type = objXmlPullParser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }
        }
        return currentVersion;
    }
}
