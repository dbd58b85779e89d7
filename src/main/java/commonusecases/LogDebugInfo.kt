/*
 * A use case that passes a debug record straight to CommonRepository and returns its result.
 */
package commonusecases

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import commonrepository.CommonRepository
import debuginfo.DebugInfoData

class LogDebugInfo(private val commonRepository: CommonRepository) {
    fun invoke(data: DebugInfoData): SalesIQResult<Unit> = commonRepository.logDebugInfo(data)
}
