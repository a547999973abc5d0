/*
 * Ties the channel's lifecycle to a Session and to connection events. Activation registers a
 * Session under the client identify, both in the channel attribute and in AISheetSessionManager,
 * and reports connected. Going inactive or hitting an exception removes the session, and going
 * inactive also reports disconnected. Idle events from the earlier IdleStateHandler cause a
 * disconnect on read silence and a heartbeat on write silence.
 */
package com.sf.isort.aisheet.client.handler;

import com.sf.isort.aisheet.protocol.outMessage.OutHeartMessage;
import com.sf.isort.aisheet.session.AISheetSessionManager;
import com.sf.isort.support.event.Event;
import com.sf.isort.support.event.impl.ConnectedEvent;
import com.sf.isort.support.listener.EventListener;
import com.sf.isort.support.log.LogFactory;
import com.sf.isort.support.session.AttributeKeys;
import com.sf.isort.support.session.Session;
import com.sf.isort.support.utils.ChannelUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * @desc 连接管理句柄
 */
public class AISheetConnectedHandler extends ChannelInboundHandlerAdapter {

    protected EventListener<Event> connectListener = null;

    protected  String identify ;

    public AISheetConnectedHandler(String identify, EventListener<Event> connectListener) {
        this.identify = identify;
        this.connectListener = connectListener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);

        LogFactory.sortLogger.info((String.format("%s连接成功", identify)));
        // The session is keyed by the client identify rather than by the remote address.
        Session session = new Session(ctx.channel());
        session.setSessionUniqueId(identify);
        ctx.channel().attr(AttributeKeys.SESSION).set(session);
        AISheetSessionManager.getInstance().addSession(session.getSessionUniqueId(), session);
        notifyConnectEvent(ctx.channel(), true);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        LogFactory.sortLogger.info((String.format("%s连接断开", identify)));
        disConnect(ctx);
        notifyConnectEvent(ctx.channel(), false);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super forwards the exception to the next handler before the session is removed.
        super.exceptionCaught(ctx, cause);
        LogFactory.sortLogger.error((String.format("%s连接异常断开", identify)), cause);
        disConnect(ctx);
    }

    protected void disConnect(ChannelHandlerContext ctx) {
        // Null when the channel never became active, so the cleanup is skipped.
        Session session = ctx.channel().attr(AttributeKeys.SESSION).get();
        if (session != null) {
            session.close();
            AISheetSessionManager.getInstance().removeSession(session.getSessionUniqueId());
        }
    }

    public void notifyConnectEvent(Channel channel, boolean connected) {
        ConnectedEvent connectedEvent = new ConnectedEvent(channel, connected, ChannelUtils.getRemoteAddress(channel));
        // connectListener must be non-null; the client passes its own event listener here.
        this.connectListener.handle(connectedEvent);
    }

    /**
     * 读空闲时断开连接，写空闲时发送心跳
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);

        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // With the client's IdleStateHandler, this fires after 10 s without any inbound bytes,
            // heartbeats included.
            if (e.state() == IdleState.READER_IDLE) {
                LogFactory.sortLogger.info(String.format("%s 10秒无心跳,重连", identify));
                // 10s未接收到数据，即触发READER_IDLE事件，此时断开连接
                disConnect(ctx);
            } else {
                // ALL_IDLE events also reach this branch and are ignored. Writer idle, after 4 s
                // without writes, sends a heartbeat through the whole outbound pipeline.
                if (e.state() == IdleState.WRITER_IDLE) {
                    // 写空闲时发送心跳
                    ctx.channel().writeAndFlush(new OutHeartMessage(4));
                }
            }
        }
    }
}
