package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.content.AdInitRequest
import com.velvovik.internal.content.ContentRequest

// Plain OpenRTB 2.5 bid sources, named by their AdSourceCode. Each one posts to the "endpoint"
// parameter of its network config; without it the request fails with "Endpoint not set".

/**
 * Chartboost.
 */
internal class RtbSourceType7(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)

/**
 * Pangle.
 */
internal class RtbSourceType30(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)

/**
 * Bigo.
 */
internal class RtbSourceType38(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)

/**
 * CAS Exchange.
 */
internal class RtbSourceType49(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)

/**
 * YSO Network.
 */
internal class RtbSourceType52(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)

/**
 * DisplayIO. Its body is sent uncompressed, see BidRequestBase.isClientBid.
 */
internal class RtbSourceType73(
    request: ContentRequest,
    config: AdInitRequest
) : BaseBidRequest(request, config.getParameter("endpoint")?.toString() ?: "", 5)
