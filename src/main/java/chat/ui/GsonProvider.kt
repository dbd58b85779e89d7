package chat.ui

import com.google.gson.Gson
import json.JsonUtil

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson = JsonUtil.getGson()
}
