package ru.fenvalin.yoradio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

import ru.fenvalin.yoradio.R;
import timber.log.Timber;

public class PermissionHelper
{
    public static void showSnackbar( View rootView,
                                     String txtSnackbarMessage,
                                     String txtActionButton,
                                     View.OnClickListener onClickActionButton,
                                     OnSnackbarEventListener onSnackbarEventListener )
    {
        // The action button is added only when its text is non-empty. The event callback wrapper
        // is attached in every case.
        final Snackbar snackbar = Snackbar.make( rootView, txtSnackbarMessage, Snackbar.LENGTH_LONG );
        if( ! TextUtils.isEmpty( txtActionButton ) )
        {
            snackbar.setAction( txtActionButton, new DelegatingClickListener( onClickActionButton ) );
        }
        snackbar.addCallback( new SnackbarCallbackWrapper( onSnackbarEventListener ) );
        snackbar.show();
    }

    /**
     * Проверяет, оканчивается ли путь путём индексации для всех станций
     *
     * @param context  Контекст
     * @param realPath Путь для проверки
     * @return Признак совпадения
     */
    public static boolean isAllRadioPathPermitted( Context context, String realPath )
    {
        final String allRadioPath = context.getString( R.string.app_indexing_path_all_radio );

        return matchesSuffix( allRadioPath, realPath );
    }

    /**
     * Проверяет, оканчивается ли путь путём индексации для стран
     *
     * @param context  Контекст
     * @param realPath Путь для проверки
     * @return Признак совпадения
     */
    public static boolean isCountryPathPermitted( Context context, String realPath )
    {
        final String countryPath = context.getString( R.string.app_indexing_path_country );

        return matchesSuffix( countryPath, realPath );
    }

    /**
     * Проверяет, оканчивается ли путь путём индексации для радиостанции
     *
     * @param context  Контекст
     * @param realPath Путь для проверки
     * @return Признак совпадения
     */
    public static boolean isRadioPathPermitted( Context context, String realPath )
    {
        final String radioPath = context.getString( R.string.app_indexing_path_radio );

        return matchesSuffix( radioPath, realPath );
    }

    /**
     * Проверяет, предоставлено ли приложению указанное разрешение
     *
     * @param context    Контекст
     * @param permission Разрешение для проверки
     * @return Признак того, что разрешение предоставлено
     */
    public static boolean hasPermission( Context context, String permission )
    {
        // The result is logged on every check.
        final boolean permitted = ContextCompat.checkSelfPermission(
                context,
                permission ) == PackageManager.PERMISSION_GRANTED;
        logPermission( String.format( "Проверка состояния разрешения '%s': %s",
                permission,
                permitted ? "Предоставлено" : "Откланенно" ) );

        return permitted;
    }

    /**
     * The suffix is used as a regular expression, so characters such as '.' in it match any
     * character. Any prefix is allowed: suffix "radio" matches both "/app/radio" and
     * "/app/myradio". An empty path or a null suffix gives false.
     */
    private static boolean matchesSuffix( String suffix, String realPath )
    {
        if( ! TextUtils.isEmpty( realPath ) && null != suffix )
        {
            return realPath.matches( String.format( "^.*%s$", suffix ) );
        }

        return false;
    }

    /**
     * Проверяет, следует ли показать пользователю обоснование запроса разрешения
     *
     * @param activity   Активность
     * @param permission Запрашиваемое разрешение
     * @return Признак того, что требуется показать обоснование
     */
    public static boolean shouldShowRationale( final Activity activity,
                                               final String permission )
    {
        final boolean shouldShowRationale =
                ActivityCompat.shouldShowRequestPermissionRationale( activity, permission );
        // Logged only when a rationale is needed.
        if( shouldShowRationale )
        {
            logPermission(
                    String.format( "Предоставить пользователю сообщение о рациональности разрешения '%s'",
                            permission ) );
        }

        return shouldShowRationale;
    }

    /**
     * Запрашивает у пользователя разрешения
     *
     * @param activity    Активность
     * @param permissions Запрашиваемые разрешения
     * @param requestCode Код запроса разрешения
     */
    public static void requestPermission( final Activity activity, final String[] permissions,
                                          final int requestCode )
    {
        logPermission(
                String.format( "Запрос разрешения(ий) '%s'", Arrays.toString( permissions ) ) );
        // The whole array is logged as one list before the request is sent.
        ActivityCompat.requestPermissions( activity, permissions, requestCode );
    }

    /**
     * Проверяет, подтверждено ли указанное разрешение, основываясь
     * на данных об отклике пользователя
     *
     * @param requestedPermission Запрашиваемое разрешение
     * @param permissions         Запрошенные разрешения
     * @param grantedStates       Сведения об уровне полученных разрешений(я)
     * @return Признак того, что разрешение подтверждено пользователем
     */
    public static boolean isPermissionGranted( final String requestedPermission,
                                               final String[] permissions,
                                               final int[] grantedStates )
    {
        // If either array is empty there is no answer, and the permission counts as not granted.
        if( grantedStates.length < 1 || permissions.length < 1 )
        {
            return false;
        }

        // Пользователю был предложен запрос разрешения(й)
        for( int i = 0; i < permissions.length; i ++ )
        {
            // Требуемое нами разрешение обнаружено
            if( requestedPermission.equals( permissions[ i ] ) )
            {
                logPermission(
                        String.format( "Получено разрешение %s", requestedPermission ) );
                // The two arrays are read in parallel, so grantedStates must be at least as long
                // as permissions. The first matching entry decides.
                return grantedStates[ i ] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // A permission absent from the answer counts as not granted.
        logPermission(
                String.format( "Откланнено разрешение %s", requestedPermission ) );
        return false;
    }

    public static void showOkSnackbar( View rootView, int caption,
                                       View.OnClickListener onClickListener )
    {
        // The message is opaque white and may wrap over 2 to 100 lines. The only action is a fixed
        // "Ok" button.
        final Snackbar snackbar = Snackbar.make( rootView, caption, Snackbar.LENGTH_INDEFINITE );
        snackbar.setAction( "Ok", onClickListener );
        final TextView txtSnackbarMessage =
                snackbar.getView().findViewById( R.id.snackbar_text );
        txtSnackbarMessage.setTextColor( Color.WHITE );
        txtSnackbarMessage.setMinLines( 2 );
        txtSnackbarMessage.setMaxLines( 100 );
        snackbar.show();
    }

    private static void logPermission( String message )
    {
        Timber.i( "PERMISSION: %s", message );
    }

    private static class DelegatingClickListener implements View.OnClickListener
    {
        private final View.OnClickListener delegate;

        DelegatingClickListener( View.OnClickListener delegate )
        {
            this.delegate = delegate;
        }

        @Override
        public void onClick( View view )
        {
            delegate.onClick( view );
        }
    }

    private static class SnackbarCallbackWrapper extends Snackbar.Callback
    {
        private final OnSnackbarEventListener listener;

        SnackbarCallbackWrapper( OnSnackbarEventListener listener )
        {
            this.listener = listener;
        }

        @Override
        public void onDismissed( Snackbar snackbar, int event )
        {
            listener.onSnackbarEvent( snackbar, event );
        }
    }
}
