// Stand-in for the JPush client's alias/tags callback (see JPushInterface): code 0 means the alias and tags are set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
