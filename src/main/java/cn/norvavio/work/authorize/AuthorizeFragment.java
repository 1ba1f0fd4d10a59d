/*
 * Shows the icon and name of the app asking for access and lets the user grant or refuse it.
 * onCreate loads the app record by the appId argument, and onCreateView fills the view and wires
 * both buttons. Granting requests an app token using the session token. The callback then returns
 * that new token and the app key as the activity result.
 */
package cn.norvavio.work.authorize;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.AuthErrorHandler;
import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;

import com.squareup.picasso.Picasso;

public class AuthorizeFragment extends Fragment {
    private String token;
    private AppInfo app;
    private ImageView appImage;
    private TextView appName;

    /**
     * The token parameter shadows the field, so the result carries the newly issued token rather
     * than the session token, with the app key as redirect_url.
     */
    private AuthErrorHandler.ResultCallback<String> authorizeCallback = new AuthErrorHandler.ResultCallback<String>() {
        @Override
        public void onResult(String token) {
            Intent intent = new Intent();
            intent.putExtra("redirect_url", app.getAppKey());
            intent.putExtra("token", token);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects token and appId arguments. app is loaded here because onCreateView and the
        // callback both read it.
        token = getArguments().getString("token");
        String appId = getArguments().getString("appId");
        app = ((AppDao) ServiceRegistry.getInstance().
                getService("app_dao")).findById(appId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_open_auth, container, false);
        view.findViewById(R.id.auth_layout).setVisibility(View.VISIBLE);
        appImage = (ImageView) view.findViewById(R.id.third_app_image);
        // The same dimension is used for width and height, so the icon is fitted inside a square.
        Picasso.with(getActivity()).load(app.getIcon()).centerInside()
                .resizeDimen(R.dimen.market_app_list_item_origin_icon_width,
                        R.dimen.market_app_list_item_origin_icon_width)
                .into(appImage);
        appName = (TextView) view.findViewById(R.id.third_app_name);
        appName.setText(app.getName());
        View authButton = view.findViewById(R.id.auth_button);
        View cancelButton = view.findViewById(R.id.auth_cancle_button);

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthErrorHandler.requestAuthToken(getActivity(), token, app.getAppId(), app.getAppKey(), app.getVersion(),
                        3,
                        null, authorizeCallback);
            }
        });

        // Finishing without setResult leaves the caller with the default cancelled result.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
