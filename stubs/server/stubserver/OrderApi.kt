// Stand-in for the unavailable backend: recharge, evaluation and activity orders and their payment.
package stubserver

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/** kind: "recharge" (ref = recharge item id), "evaluation" or "activity" (ref = advert id). price in fen. */
class Order(val no: String, val user: User, val kind: String, val ref: String, val title: String, val price: Int) {
    val ctime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    var payType = ""
    var paid = false
}

class Orders {
    val list = ArrayList<Order>()
    /** Users who bought the evaluation, with their evaluation code. */
    val evaluationCodes = HashMap<String, String>()
}

/**
 * Orders start pending; only paymentNotice (the payment service's notice, sent by tests) marks one paid
 * and applies it: a recharge adds the item's coins and bonus, an evaluation becomes bought, an activity
 * order owns the advert's courses.
 */
object OrderApi {
    fun orders(state: State) = state.area("orders") { Orders() }

    fun register(server: StubServer) {
        server.on("getRechargeItem") { call ->
            call.state.catalogue.getAsJsonArray("rechargeItems").map { it.asJsonObject }
        }
        server.on("getAliPayOrderInfo") { call -> aliPayInfo(rechargeOrder(call, "alipay")) }
        server.on("getWxOrderInfo") { call -> wxInfo(rechargeOrder(call, "wx")) }
        server.on("getRechargeHistory") { call ->
            val user = call.user
            page(orders(call.state).list.filter { it.user === user && it.kind == "recharge" && it.paid }.reversed().map {
                val item = rechargeItem(call.state, it.ref)!!
                mapOf("id" to it.no, "item_title" to it.title, "coin_nums" to coins(item), "item_price" to it.price.toString(),
                    "pay_type" to it.payType, "ctime" to it.ctime, "tade_no" to it.no)
            })
        }

        server.on("getEvaluationPurchased") { call -> if (call.user.id in orders(call.state).evaluationCodes) "1" else "0" }
        server.on("getEvaluatingOrderInfo") { call ->
            val user = call.user
            if (user.id in orders(call.state).evaluationCodes) refuse("已购买测评")
            val evaluation = call.state.catalogue.getAsJsonObject("evaluation")
            val price = evaluation.get("price").asString
            val order = newOrder(call.state, user, "evaluation", "", evaluation.get("title").asString, fen(price))
            mapOf("order_id" to order.no, "price" to price)
        }
        server.on("payEvaluatingOrderAliPay") { call -> aliPayInfo(evaluationOrder(call, "alipay")) }
        server.on("payEvaluatingOrderWx") { call -> wxInfo(evaluationOrder(call, "wx")) }
        server.on("getEvaluationCode") { call ->
            val code = orders(call.state).evaluationCodes[call.user.id] ?: refuse("请先购买测评")
            call.state.catalogue.getAsJsonObject("evaluation").get("url").asString + "?code=" + code
        }

        server.on("payActivityOrderAliPay") { call -> aliPayInfo(activityOrder(call, "alipay")) }
        server.on("payActivityOrderWx") { call -> wxInfo(activityOrder(call, "wx")) }
    }

    /** The payment service's notice that order no was paid. A repeated notice changes nothing. */
    fun paymentNotice(state: State, no: String) = synchronized(state) {
        val order = orders(state).list.firstOrNull { it.no == no } ?: throw IllegalArgumentException("no order $no")
        if (order.paid) return@synchronized
        order.paid = true
        when (order.kind) {
            "recharge" -> order.user.coins += coins(rechargeItem(state, order.ref)!!)
            "evaluation" -> orders(state).evaluationCodes.getOrPut(order.user.id) { UUID.randomUUID().toString().take(8) }
            "activity" -> ActivityApi.own(state, order.user, order.ref)
        }
    }

    private fun rechargeItem(state: State, id: String): JsonObject? =
        state.catalogue.getAsJsonArray("rechargeItems").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }

    /** The coins a recharge item gives: coin_nums plus the bonus get_coin. */
    private fun coins(item: JsonObject) = item.get("coin_nums").asString.toInt() + item.get("get_coin").asString.toInt()

    private fun rechargeOrder(call: Call, payType: String): Order {
        val item = rechargeItem(call.state, call.param("item_id")) ?: refuse("充值项不存在")
        val order = newOrder(call.state, call.user, "recharge", item.get("id").asString, item.get("item_title").asString,
            item.get("item_price").asString.toInt())
        order.payType = payType
        return order
    }

    private fun evaluationOrder(call: Call, payType: String): Order {
        val user = call.user
        val order = orders(call.state).list.firstOrNull { it.no == call.param("order_id") && it.user === user && it.kind == "evaluation" }
            ?: refuse("订单不存在")
        if (order.paid) refuse("订单已支付")
        order.payType = payType
        return order
    }

    private fun activityOrder(call: Call, payType: String): Order {
        val user = call.user
        val advert = ActivityApi.advert(call.state, call.param("activity_id")) ?: refuse("活动不存在")
        val id = advert.get("id").asString
        if (ActivityApi.owns(call.state, user, id)) refuse("已购买")
        val order = newOrder(call.state, user, "activity", id, advert.get("title").asString, fen(advert.get("price").asString))
        order.payType = payType
        return order
    }

    private fun newOrder(state: State, user: User, kind: String, ref: String, title: String, price: Int): Order {
        val list = orders(state).list
        val order = Order("BD" + SimpleDateFormat("yyyyMMdd").format(Date()) + (100001 + list.size), user, kind, ref, title, price)
        list.add(order)
        return order
    }

    private fun fen(yuan: String) = yuan.toBigDecimal().movePointRight(2).toInt()

    private fun yuan(fen: Int) = fen.toBigDecimal().movePointLeft(2).toPlainString()

    /** The order string handed to Alipay's PayTask.payV2. */
    private fun aliPayInfo(order: Order): String {
        val fields = linkedMapOf("app_id" to "stub", "method" to "alipay.trade.app.pay", "charset" to "utf-8",
            "out_trade_no" to order.no, "total_amount" to yuan(order.price), "subject" to order.title)
        val text = fields.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        return text + "&sign=" + StubServer.md5(text)
    }

    /** The WxOrderBean for WeChat's PayReq; prepayid is the order number. */
    private fun wxInfo(order: Order): Map<String, Any> {
        val data = sortedMapOf("appid" to "YOUR_WX_APP_ID", "partnerid" to "stub", "prepayid" to order.no,
            "noncestr" to UUID.randomUUID().toString().replace("-", ""), "timestamp" to (System.currentTimeMillis() / 1000).toString())
        data["sign"] = StubServer.md5(data.entries.joinToString("&") { it.key + "=" + it.value }).uppercase()
        return mapOf("data" to data)
    }
}

/** The payment service's notice that an order was paid (tests call this; nothing else pays an order). */
fun StubServer.paymentNotice(orderNo: String) = OrderApi.paymentNotice(state, orderNo)

/** The number of the newest order, for tests that pay through the app and then give the notice. */
fun StubServer.lastOrderNo(): String? = synchronized(state) { OrderApi.orders(state).list.lastOrNull()?.no }
