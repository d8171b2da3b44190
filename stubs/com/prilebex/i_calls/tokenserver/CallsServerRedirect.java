// Stand-in glue for the call token server: with -Dskylex.callsServer set, sends CallsApi's calls there ("local" starts a CallsTokenServer here).
package com.prilebex.i_calls.tokenserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp interceptor that does nothing while the setting is unset, so the code keeps its URLs. Set to a base URL,
 * it rewrites requests for the token server's hosts to that server, keeping path and query.
 */
public final class CallsServerRedirect implements Interceptor {
    public static final String SETTING = "skylex.callsServer";
    private static final List<String> HOSTS = Arrays.asList("voice-token.example", "video-rooms.example");
    private static CallsTokenServer localServer;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = target();
        if (target == null || !HOSTS.contains(request.url().host())) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    private static synchronized HttpUrl target() {
        String setting = System.getProperty(SETTING);
        if (setting == null || setting.isEmpty()) {
            return null;
        }
        if (setting.equals("local")) {
            if (localServer == null) {
                localServer = new CallsTokenServer(0).start();
            }
            setting = localServer.getUrl();
        }
        return HttpUrl.parse(setting);
    }
}
