/*
 * Shows the settings screen's about page: a toolbar title, the installed app's version name, and a
 * long static HTML text covering the service, its features and its privacy policy. The framework
 * first calls onCreateView, which only inflates the layout. It then passes that view to
 * onViewCreated, where all view lookups, typeface changes and the HTML load take place. The
 * version text is read from the package manager each time the view is created, so it follows the
 * build that is installed. The HTML is assembled in code as a single string and handed straight to
 * a WebView instead of coming from a file or the network.
 */
package com.bravivel.instabang.view.fragment.main.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.DialogsHelper;

/**
 * Keeps no fields and holds no state between lifecycle calls, so everything it shows is rebuilt
 * from the layout and constants whenever its view is created again, for example after a
 * configuration change.
 */
public class AboutFragment extends Fragment {

    /**
     * The fragment framework re-creates fragments by reflection through a public no-argument
     * constructor, for example after a rotation or process restart, so any data this screen needs
     * must come through setArguments rather than through constructor parameters.
     */
    public AboutFragment() {
        // Required empty public constructor
    }


    /**
     * The container is passed so the layout root's layout parameters are resolved against it, and
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching it here as well would try to add the same view twice.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    /**
     * Runs right after onCreateView returns, with that inflated view, so every findViewById below
     * searches only this fragment's layout; the fragment is attached at this point, which is why
     * getActivity() can supply the context for the package manager and the typeface helper.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the view with id versionName in fragment_about is a TextView; a
        // different widget type there would throw ClassCastException when the screen opens.
        TextView versionName = (TextView) view.findViewById(R.id.versionName);
        // Starts as null because it is only assigned inside the try block, yet it is read after
        // the block.
        PackageInfo pInfo = null;
        try {
            // Queries this app's own package name with flags 0, which asks for no optional
            // sections such as activities or permissions; the basic PackageInfo returned still
            // carries versionName, which is the only field used here.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is a checked exception, so getPackageInfo must be wrapped even
            // though the lookup is for the running app's own package. If it were thrown, only the
            // stack trace would be printed, and pInfo would still be null when versionName is read
            // below.
            e.printStackTrace();
        }

        // The toolbar comes from this fragment's layout and not from the activity's action bar, so
        // the title styling below affects only this screen.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title TextView is looked up inside the toolbar instead of the whole fragment view,
        // so its id only has to be unique within the toolbar.
        TextView tbText = (TextView) toolbar.findViewById(R.id.tolbarTv);
        // The typeface comes from DialogsHelper.getRegular with the activity as context, the same
        // call used for the version label, so the title and the version text share one font.
        tbText.setTypeface(DialogsHelper.getRegular(getActivity()));

        // versionName is the human-readable version string from the app's manifest, separate from
        // the integer versionCode, and it is shown as it stands without any formatting.
        String version = pInfo.versionName;
        // The label and the value are joined with no space between them, so a versionName of 1.2
        // appears as "Version:1.2"; adding a space means changing this literal.
        versionName.setText("Version:" + version);
        versionName.setTypeface(DialogsHelper.getRegular(getActivity()));

        // This WebView renders the static HTML below, since a plain TextView would not apply the
        // justified paragraph alignment or the bold section headings.
        WebView webView = (WebView) view.findViewById(R.id.webView);

        // Switches on JavaScript for this WebView's settings. It only affects scripts in content
        // loaded into this view, and the string below is a fixed literal with no input mixed into
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        // NARROW_COLUMNS asks the WebView to keep text columns no wider than the screen where it
        // can, so the long justified paragraphs wrap to the view's width and don't need horizontal
        // scrolling.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The whole page is one constant string concatenation, so editing it means keeping each
        // piece a quoted Java literal joined by +, with inner double quotes escaped as \". The
        // newline escapes are plain whitespace to the HTML parser and do not start new lines;
        // visible breaks come only from the br tags. Following the HTML standard, a stray </br>
        // end tag is parsed as a <br> line break, which is why the mixed </br> and <br> pairs both
        // produce breaks. The curly quotes and bullet characters are literal non-ASCII characters,
        // so they depend on the encoding passed when loading.
        String html = "<html><head></head><body> <p align=\"justify\"></br>Our team takes pride in the product and the friendly community that we build. We have zero tolerance for any offensive behaviors or bullying in our community. As such, any violations against our policies will be taken seriously and will lead to account suspension/revoked. " +
                "In addition to our peer monitoring system, our customer service team works 24 " +
                "hours, 7 days a week to confirm and take actions on violators. Furthermore, " +
                "facial recognition technologies and automated blocking systems are being put in " +
                "the works to ensure the highest of quality in user experiences. </br>" +
                "<br>Features:</br>\n" +
                "<br>- Friend discovery through video chats over 3G/4G and Wi-Fi.</br>\n" +
                "<br>- Add your new friends to friends list.</br>\n" +
                "<br>- Free text messages and video calls with friend list.</br>\n" +
                "<br>- Filters to adjust friend discovery criteria (Location, Gender and Age).</br>\n" +
                "<br>- Easy signin with Facebook</br>\n" +
                "<br>- Earn popularity points by just making new friends. </br>" +
                "<br><b>Introduction</b></br></br>This is the Privacy Policy of InstaBang, Inc. and InstaBang and its various & next versions (“InstaBang, settl, Student Mingle, InstaBang”, “us”, “we”, or “our”) </br></br>" +
                "\nIn this Privacy Policy, we refer to our products and services as the “Service.” Please read on to learn more about our data handling practices. Your use of the Service signifies that you agree with the terms of this Privacy Policy. If you do not agree with the terms of this Privacy Policy, do not use the Service. \n" +
                "</br><br><b>Information we collect</b></br></br>" +
                "\nWhen you install the Service on your device and register with InstaBang, personally identifiable information about you may be collected during the download process for the Service (as requested from you during the download process) when you register with us. For registration through InstaBang, you are required to provide your mobile phone number or your email address, city location, gender, name, depending on the device(s) you are using on the Service. You may also provide personally identifiable information, but that is optional. When you log in using your Facebook account, we may collect additional information you make available to us (see “Your User Profile”) below. \n" +
                "In addition, when you install the Service on your device and register with InstaBang, you may/ will be asked to allow us access to your address book. If you consent, we will have access to contact information in your address book on the devices you use for the Service (names, numbers, emails, and Facebook ID, but not notes or other personal information in your address book) and we will store it on our servers and use it to help you use the Service, for example, by synchronizing your InstaBang contacts between different devices you may want to use with the Service. If you do not want InstaBang to store this information, you may opt-out through your account settings in the InstaBang application at any time. However we may not be able to offer some of the features that require this information. \n" +
                "InstaBang may also collect and gather non-personally identifiable information, such as certain profile information including country of residence and preferences. In addition, InstaBang may collect and store information about your and others’ usage of and interaction with the Service and our websites, including matches, numbers of matches made by members, match durations, text messages, usage by geographies, device and connection information, IP address, device capability, bandwidth, statistics on page views, network type and traffic to and from our websites. \n" +
                "InstaBang allows you to share text messages, photos, screenshots, videos and other communications in the InstaBang application with other users, and if you choose to do so your text messages, photos, screenshots, videos and other communications will be stored on our servers. In addition, if you choose to share these items with other InstaBang users, we may not be able to remove them from our servers or make them unavailable to anyone you have shared them with. Sending and sharing text messages, photos, screenshots, videos or other communications in the InstaBang application is your decision. By choosing to share that information, you should understand that you may no longer be able to control how that information is used and that it may become publicly available (depending in part on your actions or the actions of others with whom you have shared the information). InstaBang is not responsible for any use or misuse of information you share. \n" +
                "InstaBang may also collect and gather user contents (e.g., photos, screenshots, comments, and other materials) that you create on the Service. Your photo can be taken by other users on the cInstaBang, and If they use capturing function provided by the InstaBang, those photos can be stored and used for InstaBang and 3rd party’s service(eg, Facebook, etc.). You can change sharing option of 3rd party on the InstaBang settings. If you do not agree with all the terms of this Privacy Policy, do not use the Service. \n" +
                "We also collect error-reporting information if the Service crashes or hangs up so that we can investigate the error and improve the stability of the Service for future releases. In general these reports do not contain personally identifiable information, or only incidentally. As part of these error reports, we receive information about the type and version of your device, the device identifier, the time the error occurred, the feature being used and the state of the application when the error occurred. We do not use this information for any purpose other than investigating and fixing the error. \n" +
                "</br><br><b>Sharing of your information</b></br></br>" +
                "\nWe will not rent or sell your information to third parties (or the group of companies of which InstaBang is a part) without your consent, except as noted in this Policy. \n" +
                "Parties with whom we may share your information:\n</br>" +
                "● We may share User Content and your information (including but not limited to, information from cookies, log files, device identifiers, location data, and usage data) with businesses that are legally part of the same group of companies that InstaBang is part of, or that become part of that group (\"Affiliates\"). Affiliates may use this information to help provide, understand, and improve the Service (including by providing analytics) and Affiliates' own services (including by providing you with better and more relevant experiences). But these Affiliates will honor the choices you make about who can see your contents. \n" +
                "</br>● We also may share your information as well as information from tools like cookies, log files, and device identifiers and location data, with third-party organizations that help us provide the Service to you (\"Service Providers\"). Our Service Providers will be given access to your information as is reasonably necessary to provide the Service under reasonable confidentiality terms. \n" +
                "</br>● We may also share aggregate or anonymous information with third parties, including advertisers and investors. For example, we may tell our advertisers the number of users our app receives. This information does not contain any personal or personally identifiable information, and is used to develop content and services that we hope you will find of interest. \n" +
                "</br>● We may remove parts of data that can identify you and share anonymized data with other parties. We may also combine your information with other information in a way that it is no longer associated with you and share that aggregated information. " +
                "\nParties with whom you may choose to share your User Content:" +
                "\n</br>● Any information or content that you voluntarily disclose for posting to the Service, such as User Content, becomes available to the public. With this feature, InstaBang can be protected from exhibitionism. Once you have shared User Content or made it public, that User Content may be re-shared by others." +
                "\n</br>● If you remove information and contents(eg. Screenshots, etc.) that you created on the Service, copies may remain viewable in cached and archived pages of the Service, or if other Users or third parties have copied or saved that information.(eg. Facebook, etc.) \n" +
                "</br><br><b>How we use information we collect</b></br></br>" +
                "\nWe use or may disclose your personal information only as follows:\n" +
                "</br>● To verify your identity;" +
                "\n</br>● To connect you with others as enabled by the Service;" +
                "\n</br>● To share your Profile with others on the Service;" +
                "\n</br>● To allow your use of certain features of the Service that may be offered from time to time (such as Premium Services (see our Terms of Use), etc.);" +
                "\n</br>● To show you the names of persons you communicate with and to show your name to persons you communicate with on the Service;" +
                "\n</br>● To deliver to you any administrative notices, alerts and communications relevant to your use of the Service;" +
                "\n</br>● To provide you with relevant content that you requested, using information that you allow us to collect from you or that you provide to a social media provider with which your InstaBang account is connected, such as information regarding your and your InstaBang contacts' respective locations;" +
                "\n</br>● To contact you via email, SMS or otherwise for the purpose of informing you about new products, services or promotions offered by InstaBang (you can opt-out of such emails or SMSs by sending an email to support@mail.example" +
                "\n</br>● For internal operations, including troubleshooting problems, data analysis, testing, research, improvements to the Service, detecting and protecting against error, fraud or other illegal activity;" +
                "\n</br>● When we have a good faith belief that the law, any legal process, law enforcement, national security or issue of public importance requires disclosure;" +
                "\n</br>● To protect and defend our rights or property (including to enforce our Terms of Use and other agreements); or" +
                "\n</br>● In connection with a corporate transaction involving InstaBang, such as the purchase or sale of a business unit, an acquisition, merger, sale of assets, or other similar event." +
                "\n</br><br><b>Your User Profile</b></br></br>" +
                "\nThe information you enter into your user profile (your “Profile”) may be shared with your InstaBang contacts. You control your Profile and you can access and modify your Profile from the InstaBang application at any time. In addition, if you register with InstaBang using your Facebook account (e.g. Facebook Connect), we may store your Facebook ID and corresponding token on our servers and, if you give us your express consent, we will have access to and may collect certain information that you make available on Facebook (for example, your first and last names, email address, profile picture, your friend lists and birthdays). Your Profile is available to other users of the Service who are connected to you on InstaBang. In addition, unless you opt-out (which you may do at any time in the InstaBang application), your Profile is discoverable by other InstaBang users, including by way of example in listings of contacts that will include your proximity to other users. You may also “block out” any InstaBang user in your contact list from discovering your Profile at any time. In addition, InstaBang may pre-populate your Profile with certain information such as your name and Facebook profile picture if you or your friends have logged onto the Service using Facebook. " +

                "\n</br><br><b>Data Access and Removal</b></br></br>" +
                "\nYou can always control what information you choose to share with us on the Service. To do so, you can change your settings in the Service or in your mobile device. Alternatively, you can remove the Service from your mobile device entirely. " +
                "\nYou can remove your data anytime you want. If you ask us to delete your account, we will use commercially reasonable efforts to remove your data from our servers. " +
                "\nAny personally identifiable information that (i) you share in text messages, photos, videos or otherwise in or through the InstaBang application with other users, or (ii) submit on a blog, bulletin board or chat room on our website or elsewhere, can be viewed and used by others, including to send you unsolicited messages or to commit identity theft. InstaBang is not responsible for any use or misuse of your information that might result from your disclosure of information. \n" +
                "</br><br><b>Service Providers</b></br></br>" +
                "\nIn certain instances, InstaBang inc. and InstaBang may have contracts with third parties to provide products and/or services in connection with the Service. In those cases, InstaBang may share your personal information with InstaBang third-party service providers, but only in connection with providing the services to you. For example, InstaBang shares your phone number or email with third party SMS and email providers to deliver the authentication SMS or email to you when you register with InstaBang. We contractually require that these third parties use your information solely to deliver SMS or email to you and to use appropriate security measures to protect your information. In addition, certain InstaBang servers are owned and hosted by third party service providers. This Privacy Policy does not apply to the practices of third party service providers. \n" +
                "</br><br><b>Outbound Links</b></br></br>" +
                "\nIf you accessed a website, product or service provided by a third party, including through the Service or a InstaBang website, such third party may also collect information about you. Please see the privacy policies of each such third party for more information about how they use the information they collect. This Privacy Policy does not apply to any exchange of information between you and any third party. " +
                "\n</br><br><b>Opt-Out – Promotional Communications</b></br></br>" +
                "\nInstaBang allows you to choose not to receive promotional email messages from InstaBang and its service providers. You may opt-out by following instructions in the message sent by InstaBang or its service providers on how to unsubscribe from that particular mailing. You may also opt-out by contacting us at support@mail.example \n" +
                "</br><br><b>Security</b></br></br>" +
                "\nProtecting user privacy and personal information is a top priority for InstaBang inc and InstaBang. We make substantial efforts to ensure the privacy of all personally identifiable information you provide to us. Access to all personally identifiable information is restricted to those InstaBang inc and InstaBang employees, contractors, agents and third-party service providers who need to know that information in order to provide, operate, develop, maintain, support or improve the Service. InstaBang inc and InstaBang uses password protection, access logs, and system monitoring to safeguard the confidentiality and security of all member information. " +
                "\n\n" +
                "In addition, due to the inherent nature of the Internet and related technology, we do not guarantee the protection of information under our control against loss, misuse or alteration." +
                "\n</br><br><b>Data Transfer</b></br></br>" +
                "\nYour information may be stored and processed in any country in which InstaBang inc and InstaBang maintains facilities, including outside of the South Korea. In this regard, or for purposes of sharing or disclosing data as described in this Privacy Policy, InstaBang inc and InstaBang reserves the right to transfer information outside of your country. By using the Service, you consent to any such transfer of information outside of your country. " +
                "\n</br><br><b>Age</b></br></br>" +
                "\nThe Service is not directed to children under the age of thirteen (13) and we do not knowingly collect personally identifiable information from children under the age of thirteen as part of the Service. If we become aware that we have inadvertently received personally identifiable information from a user under the age of thirteen as part of the Service, we will delete such information from our records. If we change our practices in the future, we will obtain prior, verifiable parental consent before collecting any personally identifiable information from children under the age of thirteen as part of the Service." +
                "\n</br><br><b>Notification of Changes</b></br></br>" +
                "\nWe reserve the right at our discretion to make changes to this Privacy Policy. You may review updates to our Privacy Policy at any time via links on our website. You agree to accept electronic communications and/or postings of a revised Privacy Policy on the InstaBang inc and InstaBang web site, and you agree that such electronic communications or postings constitute notice to you of the Privacy Policy. We reserve the right to modify this policy from time to time, so please review it frequently. " +
                "\nIf we make material changes to this policy, we will notify you by publishing a revised Privacy Policy or by means of a notice on our website, or as required by law. You agree to review the Privacy Policy periodically so that you are aware of any modifications. You agree that your continued use of the Service after we publish a revised Privacy Policy or provide a notice on our website constitutes your acceptance of the revised Privacy Policy. If you do not agree with the terms of the Privacy Policy, you should not use the Service. \n" +
                "</br><br><b>Contact Information</b></br></br>" +
                "\nIf you have any questions about this Privacy Policy, please contact us at privacy@mail.example. Any personally identifiable information provided in connection with inquiries related to this Privacy Policy will be used solely for the purpose of responding to the inquiry and consistent with our Privacy Policy. \n" +
                "</br><br><b>Date</b></br></br>\nThis privacy policy was posted on June 20, 2016.</p> </body></html>";
        // loadDataWithBaseURL takes the markup as raw text, so unlike loadData it does not require
        // characters such as # or % in the content to be percent-encoded. The first argument
        // becomes the document's base, against which any relative links or resources would be
        // resolved, and is not fetched in its own right. The MIME type and encoding arguments tell
        // the WebView to parse the string as HTML and decode its characters with the given
        // charset, and that charset is what decides how the non-ASCII quotes and bullets in the
        // text come out.
        webView.loadDataWithBaseURL("http://nada", html, "text/html", "utf8", "");
    }
}
